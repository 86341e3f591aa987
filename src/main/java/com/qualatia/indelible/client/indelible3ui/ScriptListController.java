package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.indelible3ui.swt.ScriptEditorDialog;
import com.qualatia.util.ClientFile;
import com.qualatia.util.scripting.Script;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;

/**
 * Keeps a script list view in step with its model.  A row that was given a script asks to be added,
 * an edit opens the script editor, a drag moves a script.
 */
public class ScriptListController
{
	private ScriptListViewIF view;
	private ScriptListModel model;

	public ScriptListController(ScriptListViewIF inView)
	{
		view = inView;
	}

	public void setModel(ScriptListModel inModel)
	{
		model = inModel;
		model.addPropertyChangeListener(ScriptListModel.kScriptsPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setDisplayList(model.getScripts());
			}
		});
		view.setDisplayList(model.getScripts());
	}

	/**
	 * The row targetNum was given a script (chosen or dropped); it goes into the list there.
	 */
	public void addSelected(int targetNum)
	{
		Script addScript = view.getScript(targetNum);
		if (addScript != null)
			model.addScript(this, addScript, targetNum);
	}

	public void removeSelected(int targetNum)
	{
		if (targetNum >= 0 && targetNum < model.getNumberOfScripts())
			model.removeScript(this, targetNum);
	}

	public void editSelected(int targetNum)
	{
		Script editScript = model.getScript(targetNum);
		if (editScript == null)
			return;
		ScriptEditorModel editorModel = new ScriptEditorModel();
		editorModel.setFromScript(editScript);
		ScriptEditorDialog editorDialog = new ScriptEditorDialog(view.getShell(), SWT.SHEET);
		editorDialog.setModel(editorModel);
		if (editorDialog.open())
			model.setScript(this, targetNum, editorModel.getScript());
	}

	/**
	 * A file dropped on a row becomes that row's script: it replaces a script there, or is added
	 * on the empty row.
	 */
	public void fileDropped(int panelNum, SingleScriptDisplayViewIF selector, ClientFile droppedFile)
	{
		Script droppedScript = new Script(droppedFile.getName(), droppedFile);
		if (panelNum < model.getNumberOfScripts())
			model.setScript(this, panelNum, droppedScript);
		else
			model.addScript(this, droppedScript, panelNum);
	}

	public void dragStarted(int panelNum)
	{
		view.hideMember(panelNum);
	}

	public void dragFinished(int panelNum)
	{
		view.clearHiddenMember();
		view.setDragInsertSlot(-1);
	}

	/**
	 * The script dragged from panelNum goes before the script at insertSlot (-1: no slot).
	 */
	public void dropped(int panelNum, int insertSlot)
	{
		if (insertSlot >= 0 && panelNum < model.getNumberOfScripts())
			model.moveScript(this, panelNum, insertSlot);
	}

	/**
	 * Names a script for a drag within this program; the empty row's null script gives "".
	 */
	public String scriptIDString(Script script)
	{
		if (script == null)
			return "";
		return Integer.toHexString(System.identityHashCode(script));
	}
}
