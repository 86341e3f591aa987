package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;
import com.qualatia.util.scripting.Script;

/**
 * One row of a script list.  Its list (the target) is told which row asks to add, edit or remove.
 */
public class ScriptDisplayController
{
	private ScriptDisplayViewIF view;
	private Script script;
	private AddRemoveEditTarget target;
	private int panelNum;

	public ScriptDisplayController(ScriptDisplayViewIF inView)
	{
		view = inView;
	}

	public void setTarget(AddRemoveEditTarget target, int panelNum)
	{
		this.target = target;
		this.panelNum = panelNum;
	}

	public int getPanelNum()
	{
		return panelNum;
	}

	public Script getScript()
	{
		return script;
	}

	/**
	 * Shows the script; null shows the empty row.
	 */
	public void setScript(Script newScript)
	{
		script = newScript;
		if (script == null)
		{
			view.setScriptFile(null);
			view.showScriptView(false);
		}
		else
		{
			view.setScriptFile(script.getScriptFile());
			view.setScriptName(script.getName());
			String [] arguments = (String [])script.getProperty("arguments");
			if (arguments == null)
				arguments = new String[0];
			view.setArguments(arguments);
			view.showScriptView(true);
		}
	}

	/**
	 * The user picks a script file for this row, which the list then adds.
	 */
	public void addButtonSelected()
	{
		ClientFile scriptFile = view.chooseFile();
		if (scriptFile != null)
			fileDropped(scriptFile);
	}

	public void fileDropped(ClientFile droppedFile)
	{
		setScript(new Script(droppedFile.getName(), droppedFile));
		if (target != null)
			target.addSelected(panelNum);
	}

	public void editSelected()
	{
		if (target != null)
			target.editSelected(panelNum);
	}

	public void removeSelected()
	{
		if (target != null)
			target.removeSelected(panelNum);
	}
}
