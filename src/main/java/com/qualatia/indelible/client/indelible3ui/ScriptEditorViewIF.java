package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;

/**
 * Edits one script: its name, file, arguments and whether its failure stops the backup.  The
 * argument table always ends with an empty row for a new argument.
 */
public interface ScriptEditorViewIF
{
	public void setModel(ScriptEditorModel model);
	public void setScriptName(String scriptName);
	public String getScriptName();
	public void setScriptFile(ClientFile scriptFile);
	public void setArgument(int index, String value);
	public void trimArguments(int numArguments);
	public int getNumberOfArguments();
	public void endEditing();
	public boolean abortOnScriptFailureButtonIsSet();
	public void setAbortOnScriptFailureButton(boolean set);
	public void notifyParentOK();
	public void notifyParentCancel();
}
