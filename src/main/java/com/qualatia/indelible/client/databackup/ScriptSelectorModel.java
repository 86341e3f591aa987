/*
 * Holds the editable state of one script: its file, display name, ordered argument list and
 * abort-on-failure flag. Each edit fires a property change so a view can follow along.
 * setFromScript loads a Script into these fields and then clears the changed flag, while getScript
 * builds a new Script from the current fields. Savability is rechecked after every file or name
 * change and needs both to be non-null. Argument edits mark the model changed, but file, name and
 * abort edits only fire events.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.scripting.Script;

import java.io.File;
import java.util.Vector;

/**
The model for the script editing window
 */

public class ScriptSelectorModel extends DataBackupChangeModel
{
    /**
     * Names used with firePropertyChange; argument-list changes use the literal "arguments"
     * instead of a constant.
     */
    public static final String kScriptFilePropertyName = "scriptFile";	// bound property
    public static final String kScriptNamePropertyName = "scriptName";	// bound property
    public static final String kSavablePropertyName = "savable";	// bound property (boolean)
    public static final String kAbortOnFailurePropertyName = "abortOnFailure"; // bound property
    
	private String scriptName;
	private ClientFile	scriptFile;
	/**
	 * Untyped Vector of String arguments in script order; getScript copies it into a String array.
	 */
	private Vector arguments;
    private boolean abortOnFailure;
	
	public ScriptSelectorModel()
	{
		arguments = new Vector();
	}
	
	public void setFromScript(Script inScript)
	{
        // The file is set before the name because setScriptFile fills a null or empty name from
        // the file; setScriptName then replaces it with the script's own name.
        setScriptFile(inScript.getScriptFile());
	    setScriptName(inScript.getName());
		String [] scriptArgs = (String [])inScript.getProperty("arguments");
		// Removes from the end down so each index stays valid as the vector shrinks; each removal
		// fires an arguments event and marks the model changed.
		for (int argNum = arguments.size() -1; argNum >= 0; argNum--)
			removeArgument(argNum);
		if (scriptArgs != null)
		{
			// After the clear, each index equals the current size, so setArgument appends; three
			// arguments land at positions 0, 1 and 2.
			for (int argNum = 0; argNum < scriptArgs.length; argNum++)
				setArgument(argNum, scriptArgs[argNum]);
		}
		setAbortOnFailure(inScript.isAbortOnError());
		// Loading is not a user edit, so the changed flag that the argument calls just set is
		// cleared last.
		setChanged(this, false);
	}
	
	public Script getScript()
	{
		Script returnScript = new Script(scriptName, scriptFile);
		String [] scriptArguments = new String[arguments.size()];
		scriptArguments = (String[])arguments.toArray(scriptArguments);
		returnScript.setProperty("arguments", scriptArguments);
		returnScript.setAbortOnError(isAbortOnFailure());
		return returnScript;
	}
	
	public ClientFile getScriptFile()
	{
		return scriptFile;
	}
	
	public void setScriptFile(ClientFile scriptFile)
	{
        File oldScriptFile = this.scriptFile;
		this.scriptFile = scriptFile;
        firePropertyChange(this, kScriptFilePropertyName, oldScriptFile, scriptFile);
        checkSavable();
        // Only a blank name is replaced, so a name already entered is kept; a file named backup.sh
        // gives the script the name backup.sh.
        if (scriptName == null || scriptName.equals(""))
            setScriptName(scriptFile.getName());
	}
	
	public String getScriptName()
	{
		return scriptName;
	}
	
	public void setScriptName(String scriptName)
	{
		String oldScriptName = this.scriptName;
        this.scriptName = scriptName;
        firePropertyChange(this, kScriptNamePropertyName, oldScriptName, scriptName);
        checkSavable();
	}
	
	public boolean isSavable()
	{
	    if (scriptFile != null && scriptName != null)
	        return true;
	    return false;
	}

    /**
     * Old and new values are always opposites, so the new value reports the current savability
     * whatever the earlier state was.
     */
    private void checkSavable()
    {
        if (scriptFile != null && scriptName != null)
            firePropertyChange(this, kSavablePropertyName, false, true);
        else
            firePropertyChange(this, kSavablePropertyName, true, false);
    }
	
	public void setArgument(int position, String newValue)
	{
		// A position at or past the end appends one element instead, so position 7 on a
		// two-element list becomes position 2.
		if (position < arguments.size())
			arguments.set(position, newValue);
		else
			arguments.add(newValue);
        // The false and true values only signal that the list changed; listeners read the list
        // itself.
        firePropertyChange(this, "arguments", false, true);
		setChanged(this, true);
	}
	
	public String getArgument(int position)
	{
		return (String)arguments.get(position);
	}
	
	public void removeArgument(int position)
	{
		// Positions at or past the end are ignored, with no event and no change mark.
		if (position < arguments.size())
		{
			arguments.remove(position);
	        firePropertyChange(this, "arguments", false, true);
			setChanged(this, true);
		}
	}
	
	public void moveArgumentUp(int position)
	{
		// Swaps with the previous entry and ignores position 0; moving up position 2 in [a, b, c]
		// gives [a, c, b].
		if (position > 0 && position < arguments.size())
		{
			String arg1 = (String)arguments.get(position);
			String arg2 = (String)arguments.get(position - 1);
			arguments.set(position, arg2);
			arguments.set(position - 1, arg1);
	        firePropertyChange(this, "arguments", false, true);
			setChanged(this, true);
		}
	}
	
	public void moveArgumentDown(int position)
	{
		// The last entry has no successor, so the bound is size minus one; moving down position 0
		// in [a, b, c] gives [b, a, c].
		if (position >= 0 && position < arguments.size() - 1)
		{
			String arg1 = (String)arguments.get(position);
			String arg2 = (String)arguments.get(position + 1);
			arguments.set(position, arg2);
			arguments.set(position + 1, arg1);
	        firePropertyChange(this, "arguments", false, true);
			setChanged(this, true);
		}
	}
	
	public int getNumberOfArguments()
	{
		return arguments.size();
	}
	
	public void reset()
    {
    	arguments.clear();
    	File oldScriptFile = scriptFile;
    	String oldScriptName = scriptName;
    	scriptFile = null;
    	// The name becomes empty rather than null, so isSavable stays false only through the null
    	// file, and the next setScriptFile fills the name from the file.
    	scriptName = "";
         
        firePropertyChange(this, kScriptFilePropertyName, oldScriptFile, scriptFile);
        firePropertyChange(this, kScriptNamePropertyName, oldScriptName, scriptName);
        firePropertyChange(this, "arguments", false, true);
        // The change flag is cleared before the savable event, so listeners reacting to it see an
        // unchanged model.
        setChanged(this, false);
        checkSavable();
    }

    public boolean isAbortOnFailure()
    {
        return abortOnFailure;
    }

    public void setAbortOnFailure(boolean abortOnFailure)
    {
        boolean oldAbortOnFailure = this.abortOnFailure;
        this.abortOnFailure = abortOnFailure;
        firePropertyChange(this, kAbortOnFailurePropertyName, oldAbortOnFailure, abortOnFailure);
    }
}
