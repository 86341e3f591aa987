/*
 * Loads a ScriptEditorModel into the view once, then turns each edit into a model update and
 * rebuilds the argument table after a delete. OK and Cancel both end editing before telling the
 * parent, and only OK copies the name back.
 */
package com.qualatia.indelible.client.indelible3ui;

/**
 * Edits a script in the script editor.  The argument table shows the arguments and an empty row;
 * typing in the empty row adds an argument.
 */
public class ScriptEditorController
{
	private ScriptEditorViewIF view;
	private ScriptEditorModel model;

	public ScriptEditorController(ScriptEditorViewIF inView)
	{
		view = inView;
	}

	public void setModel(ScriptEditorModel newModel)
	{
		model = newModel;
		view.setScriptName(model.getScriptName());
		view.setScriptFile(model.getScriptFile());
		view.setAbortOnScriptFailureButton(model.isAbortOnFailure());
		showArguments();
	}

	void showArguments()
	{
		int numArguments = model.getNumberOfArguments();
		for (int curArgNum = 0; curArgNum < numArguments; curArgNum++)
			view.setArgument(curArgNum, model.getArgument(curArgNum));
		// Adds the empty row and trims anything past it; for example, two arguments leave rows 0
		// and 1 filled, row 2 empty, and three rows in all.
		view.setArgument(numArguments, "");
		view.trimArguments(numArguments + 1);
	}

	public void argumentModified(int index, String newValue)
	{
		if (index < model.getNumberOfArguments())
		{
			model.setArgument(index, newValue);
		}
		else if (newValue.length() > 0)
		{
			model.setArgument(index, newValue);
			view.setArgument(index, newValue);
			view.setArgument(index + 1, "");
		}
	}

	public void deleteButtonPressed(int index)
	{
		view.endEditing();
		model.removeArgument(index);
		showArguments();
	}

	public void abortOnScriptFailureButtonPressed()
	{
		model.setAbortOnFailure(view.abortOnScriptFailureButtonIsSet());
	}

	public void okButtonPressed()
	{
		view.endEditing();
		model.setScriptName(view.getScriptName());
		view.notifyParentOK();
	}

	public void cancelButtonPressed()
	{
		view.endEditing();
		view.notifyParentCancel();
	}
}
