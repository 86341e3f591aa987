/*
 * Keeps an ordered list of scripts and an editable flag. Every content change fires
 * kScriptsPropertyName with values false and true, whatever happened to the count, then marks the
 * model changed through setChanged. setEditable fires kEditablePropertyName with the old and new
 * flag.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.scripting.Script;

import java.util.Vector;

public class ScriptListModel extends DataBackupChangeModel
{
	/**
	 * Fired for reorders, replacements and removals as well as additions, not only when the count
	 * changes.
	 */
	public static final String		kScriptsPropertyName = "numberOfScripts";
	public static final String		kEditablePropertyName = "editable";
	protected Vector		scripts;
	protected boolean		editable;
	
	public ScriptListModel()
	{
		scripts = new Vector();
	}

	public synchronized void addScript(Object source, Script addScript)
	{
		int curScriptNum = scripts.size();
		
		scripts.add(addScript);
		firePropertyChange(source, kScriptsPropertyName, false, true);
		setChanged(source, true);
	}

	public synchronized Script[] getScripts()
	{
		Script[] returnScripts = new Script[scripts.size()];
		returnScripts = (Script[])scripts.toArray(returnScripts);
		return returnScripts;
	}
	
	public synchronized void setScripts(Object source, Script[] newScripts)
	{
		scripts.clear();
		for (int curScriptNum = 0; curScriptNum < newScripts.length; curScriptNum++)
		{
			scripts.add(newScripts[curScriptNum]);
		}
		firePropertyChange(source, kScriptsPropertyName, false, true);
		setChanged(source, true);
	}

	public Script getScript(int scriptNum)
	{
		Script returnScript = null;
		// Out-of-range numbers, including -1, return null instead of throwing.
		if (scriptNum >= 0 && scriptNum <= scripts.size() - 1)
			returnScript = (Script)scripts.get(scriptNum);
		return returnScript;
	}
	
	public void setScript(Object source, int scriptNum, Script setScript)
	{
		// Vector.set throws ArrayIndexOutOfBoundsException when scriptNum is outside the list.
		scripts.set(scriptNum, setScript);
		firePropertyChange(source, kScriptsPropertyName, false, true);
		setChanged(this, true);
	}
	
	public synchronized void removeScript(Object source, int scriptNum)
	{
		scripts.remove(scriptNum);
		
		firePropertyChange(source, kScriptsPropertyName, false, true);
		setChanged(source, true);
	}
	
	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		boolean oldEditable = this.editable;
		this.editable = editable;
		firePropertyChange(this, kEditablePropertyName, oldEditable, editable);
	}

	public void removeArgument(int position)
	{
		// Positions at or past the end are ignored.
		if (position < scripts.size())
		{
			scripts.remove(position);
			firePropertyChange(this, kScriptsPropertyName, false, true);
			setChanged(this, true);
		}
	}

	public int moveScriptUp(int position)
	{
		int newPosition = position;
		// Swaps with the previous entry; e.g. position 2 of three swaps entries 1 and 2 and
		// returns 1. Position 0 or an out-of-range position is returned unchanged without firing.
		if (position > 0 && position < scripts.size())
		{
			newPosition = position - 1;
			Script currentScript = (Script)scripts.get(position);
			Script adjacentScript = (Script)scripts.get(newPosition);
			scripts.set(position, adjacentScript);
			scripts.set(newPosition, currentScript);
			firePropertyChange(this, kScriptsPropertyName, false, true);
			setChanged(this, true);
		}
		return newPosition;
	}

	public int moveScriptDown(int position)
	{
		int newPosition = position;
		// The last index has nothing below it: with three scripts, position 2 returns 2 and
		// nothing changes.
		if (position >= 0 && position < scripts.size() - 1)
		{
			newPosition = position + 1;
			Script currentScript = (Script)scripts.get(position);
			Script adjacentScript = (Script)scripts.get(newPosition);
			scripts.set(position, adjacentScript);
			scripts.set(newPosition, currentScript);
			firePropertyChange(this, kScriptsPropertyName, false, true);
			setChanged(this, true);
		}

		return newPosition;
	}

	public int getNumberOfScripts()
	{
		return scripts.size();
	}

	public void reset() 
	{
		scripts.clear();
		firePropertyChange(this, kScriptsPropertyName, false, true);
		// Unlike the other edits, this passes false to setChanged, so the cleared list counts as
		// unchanged.
		setChanged(this, false);
	}

	public void addScript(Script curScript, int rowNum)
	{
		// Rows past the end append; e.g. row 5 in a list of three puts the script at index 3.
		// insertElementAt throws on a negative row, and ScriptListController clamps such rows to 0
		// first.
		if (rowNum < scripts.size())
			scripts.insertElementAt(curScript, rowNum);
		else
			scripts.add(curScript);
		firePropertyChange(this, kScriptsPropertyName, false, true);
		setChanged(this, true);
	}

}
