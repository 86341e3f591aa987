package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;
import com.qualatia.util.scripting.Script;

/**
 * One row of a script list: the script's file, name and arguments, or an empty row to add one.
 */
public interface SingleScriptDisplayViewIF
{
	public void addSelected();
	public Script getScript();
	public void setScriptName(String scriptName);
	public void setArguments(String[] arguments);
	public void setScriptFile(ClientFile scriptFile);
	public void showScriptView(boolean show);
	/**
	 * Asks the user for a script file.  Null when nothing was chosen.
	 */
	public ClientFile chooseFile();
}
