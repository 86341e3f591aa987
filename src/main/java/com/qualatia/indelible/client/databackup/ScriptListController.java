/*
 * Drives a script list view from a ScriptListModel. Button handlers take the view's selected row
 * and change the model. The model's "numberOfScripts" and "editable" notifications then refresh
 * the view and the button states. setModel must come first, since it both stores the model and
 * wires these listeners.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.scripting.Script;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ScriptListController
{
	private ScriptListViewIF	view;
	private ScriptListModel			model;
	
	public ScriptListController (ScriptListViewIF inView)
	{
		view = inView;
	}
	
	public void setModel(ScriptListModel inModel)
	{
		model = inModel;
		// Sets the buttons at once, since the listeners below fire only on later changes.
		enableButtons(model.isEditable());
		model.addPropertyChangeListener(ScriptListModel.kEditablePropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				enableButtons(model.isEditable());
			}
		});
		model.addPropertyChangeListener(ScriptListModel.kScriptsPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt) 
			{
				view.updateFromModel();
				enableButtons(model.isEditable());
			}
		});
	}
	
	public void enableButtons(boolean enable)
	{
		view.enableAddButton(enable);
		// Add follows editability alone; the rest also need a selected row and a non-empty list,
		// e.g. editable with no selection (-1) enables only Add.
		boolean enableTheRest = enable && (view.getSelectedScriptNum() != -1) && (model.getNumberOfScripts() > 0);
		view.enableRemoveButton(enableTheRest);
		view.enableEditButton(enableTheRest);
		view.enableMoveUpButton(enableTheRest);
		view.enableMoveDownButton(enableTheRest);
	}
	
	public void addButtonPressed()
	{
		// A null argument asks for a new script; when null comes back, nothing is added.
		Script newScript = MVCFactory.getMVCFactory().showScriptSelectorDialog(null);
		if (newScript != null)
		{
			model.addScript(this, newScript);
		}
	}
	/**
	 * Adds the script file at scriptPath to the model at rowNum.  Returns false if the
	 * file does not exist or cannot be opened.
	 */
	public boolean addScript(String scriptPath, int rowNum)
	{
		boolean returnCode = false;
		File curScriptFile = new File(scriptPath);
		if (curScriptFile.exists())
		{
			try
			{
				ClientFile scriptCFFile = SystemInfo.getSystemInfo().getClientFileForFile(curScriptFile);
				// The Script takes the client file's name as its name.
				Script curScript = new Script(scriptCFFile.getName(), scriptCFFile);
				if (rowNum < 0)
					rowNum = 0;
				model.addScript(curScript, rowNum);
				returnCode = true;
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				returnCode = false;
			}
		}
		return returnCode;
	}

	public void removeButtonPressed()
	{
		model.removeScript(this, view.getSelectedScriptNum());
		if (model.getNumberOfScripts() == 0)
		{
			// An empty list leaves no row to select, so the selection is cleared and the buttons
			// re-evaluated, which disables the row buttons.
			view.setSelectedScriptNum(-1);
			enableButtons(model.isEditable());

		}
	}
	
	public void moveUpButtonPressed()
	{
		// The model returns the row the script ended on, or the same row at either end, so the
		// selection follows the moved script.
		int newPosition = model.moveScriptUp(view.getSelectedScriptNum());
		view.setSelectedScriptNum(newPosition);
	}
	
	public void moveDownButtonPressed()
	{
		int newPosition = model.moveScriptDown(view.getSelectedScriptNum());
		view.setSelectedScriptNum(newPosition);
	}

	public void editButtonPressed()
	{
		// The dialog starts from the selected script, which is null when the row is out of range.
		Script newScript = MVCFactory.getMVCFactory().showScriptSelectorDialog(model.getScript(view.getSelectedScriptNum()));
		if (newScript != null)
			model.setScript(this, view.getSelectedScriptNum(), newScript);
	}

	public void tableSelected()
	{
		// With no row selected the buttons are left as they are.
		if (view.getSelectedScriptNum() != -1)
		{
			enableButtons(model.isEditable());
		}	
	}
}
