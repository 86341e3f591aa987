/*
 * Runs the dialog that edits one script: its file, name, abort-on-failure flag and argument list.
 * setModel copies the model's state into the view. It also registers listeners, so later model
 * changes to "savable", "scriptFile", "scriptName" and "abortOnFailure" update the matching
 * controls. Button handlers read the view and write to the model. Save and Cancel record a return
 * code and close the view. Through acceptFile a dropped file becomes the script file, while
 * acceptFileList refuses lists.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.SystemInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

public class ScriptSelectorController implements DnDBrowserClientInterface
{
	private ScriptSelectorViewIF	view;
	private ScriptSelectorModel		model;
	
	public ScriptSelectorController (ScriptSelectorViewIF inView)
	{
		view = inView;
	}
	
	public void setModel(ScriptSelectorModel inModel)
	{
		model = inModel;
		view.enableSaveButton(model.isSavable());
		view.setDisplayedFile(model.getScriptFile());
		// The row buttons stay disabled until tableSelected reports a selected argument.
		view.enableMoveDownButton(false);
		view.enableMoveUpButton(false);
		view.enableRemoveButton(false);
		model.addPropertyChangeListener("savable", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.enableSaveButton(model.isSavable());
			}
		});
		
		model.addPropertyChangeListener("scriptFile", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setDisplayedFile(model.getScriptFile());
				view.enableClearButton(model.getScriptFile() != null);
			}
		});
		
		model.addPropertyChangeListener("scriptName", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setDisplayedName(model.getScriptName());
			}
		});
		
		model.addPropertyChangeListener("abortOnFailure", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.selectAbortOnFailureButton(model.isAbortOnFailure());
			}
		});
	}
	
	public void addButtonPressed()
	{
		// An index equal to the current count appends; e.g. with two arguments the blank one goes
		// to index 2, which is then selected.
		model.setArgument(model.getNumberOfArguments(), "");	// Set to a blank argument that can be edited
		view.setSelectedArgumentNum(model.getNumberOfArguments() - 1, true);
	}

	public void cancelButtonPressed()
	{
		view.setReturnCode(ScriptSelectorViewIF.kCancelled);
		view.dismiss();
	}

	public void moveDownButtonPressed()
	{
		int position = view.getSelectedArgumentNum();
		// The last row cannot move down, so nothing changes there.
		if (position >= model.getNumberOfArguments() - 1)
			return;
		model.moveArgumentDown(position);
		position++;
		view.setSelectedArgumentNum(position, true);
	}

	public void moveUpButtonPressed()
	{
		int position = view.getSelectedArgumentNum();
		if (position == 0)
			return;
		model.moveArgumentUp(position);
		position--;
		view.setSelectedArgumentNum(position, true);
	}

	public void removeButtonPressed()
	{
		// -1 means no argument is selected.
		if (view.getSelectedArgumentNum() == -1)
			return;
		model.removeArgument(view.getSelectedArgumentNum());
	}

	public void saveButtonPressed()
	{
		// The return code is set before dismiss so it is in place when the view closes.
		view.setReturnCode(ScriptSelectorViewIF.kSaveSelected);
		view.dismiss();
	}

	public void argumentEdited(int position, String newArg)
	{
		model.setArgument(position, newArg);
	}

	public void tableSelected()
	{
		view.enableRemoveButton(true);
		view.enableMoveUpButton(true);
		view.enableMoveDownButton(true);
	}

	public void selectButtonPressed()
	{
		ClientFile newScriptFile = view.selectFile();
		// A null file leaves the current script file in place.
		if (newScriptFile != null)
			model.setScriptFile(newScriptFile);
	}

	public void clearButtonPressed()
	{
		// The scriptFile listener then shows no file and disables the clear button.
		model.setScriptFile(null);
	}

	public void nameEntered()
	{
		model.setScriptName(view.getName());
	}

	public void abortOnFailureButtonPressed()
	{
		model.setAbortOnFailure(view.abortOnFailureButtonSelected());
	}
	
	public boolean acceptFileList(FileList fileListToAccept)
	{
		// Multi-file drops are refused unconditionally.
		return false;
	}
	public boolean acceptFile(File fileToAccept)
	{
		try
		{
			ClientFile scriptFile = SystemInfo.getSystemInfo().getClientFileForFile(fileToAccept);
			model.setScriptFile(scriptFile);
			return true;
		} catch (IOException e)
		{
			e.printStackTrace();
			// An IOException while converting or setting the file refuses the drop.
			return false;
		}
	}
}
