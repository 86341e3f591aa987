/*
 * Copies a Script into editable fields with setFromScript, lets the editor change the name,
 * arguments and abort flag, and builds a fresh Script from those fields in getScript. Arguments
 * travel as a String array under the script property "arguments". Each setter marks the model
 * changed, while loading marks it unchanged.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;
import com.qualatia.util.scripting.Script;

import java.util.Vector;

/**
 * The script being edited: name, file, arguments and whether its failure aborts the backup.
 */
public class ScriptEditorModel extends IndelibleChangeModel
{
	private String scriptName;
	private ClientFile scriptFile;
	private Vector<String> arguments = new Vector<String>();
	private boolean abortOnFailure;

	public void setFromScript(Script inScript)
	{
		scriptFile = inScript.getScriptFile();
		scriptName = inScript.getName();
		// Cleared first so that the arguments of a script loaded earlier do not remain; a script
		// without the property gets none.
		arguments.clear();
		String [] scriptArgs = (String [])inScript.getProperty("arguments");
		if (scriptArgs != null)
		{
			for (String curArg:scriptArgs)
				arguments.add(curArg);
		}
		abortOnFailure = inScript.isAbortOnError();
		// Loading is not an edit, so the changed flag is reset last.
		setChanged(this, false);
	}

	/**
	 * Builds a new Script on every call.
	 */
	public Script getScript()
	{
		Script returnScript = new Script(scriptName, scriptFile);
		returnScript.setProperty("arguments", arguments.toArray(new String[arguments.size()]));
		returnScript.setAbortOnError(abortOnFailure);
		return returnScript;
	}

	public ClientFile getScriptFile()
	{
		return scriptFile;
	}

	public String getScriptName()
	{
		return scriptName;
	}

	public void setScriptName(String scriptName)
	{
		this.scriptName = scriptName;
		setChanged(this, true);
	}

	public int getNumberOfArguments()
	{
		return arguments.size();
	}

	public String getArgument(int position)
	{
		return arguments.get(position);
	}

	/**
	 * A position at or past the end appends.
	 */
	public void setArgument(int position, String newValue)
	{
		// For example, with two arguments, position 1 replaces the second and position 5 becomes
		// the third.
		if (position < arguments.size())
			arguments.set(position, newValue);
		else
			arguments.add(newValue);
		setChanged(this, true);
	}

	/**
	 * Positions at or past the end are ignored.
	 */
	public void removeArgument(int position)
	{
		if (position < arguments.size())
		{
			arguments.remove(position);
			setChanged(this, true);
		}
	}

	public boolean isAbortOnFailure()
	{
		return abortOnFailure;
	}

	public void setAbortOnFailure(boolean abortOnFailure)
	{
		this.abortOnFailure = abortOnFailure;
		setChanged(this, true);
	}
}
