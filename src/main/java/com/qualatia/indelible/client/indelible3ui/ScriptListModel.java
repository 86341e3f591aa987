package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.scripting.Script;

import java.util.Vector;

/**
 * One of a set's script lists.
 */
public class ScriptListModel extends IndelibleChangeModel
{
	/**
	 * Fired with false/true for any change to the list's contents.
	 */
	public static final String kScriptsPropertyName = "numberOfScripts";
	protected Vector<Script> scripts = new Vector<Script>();

	public synchronized Script[] getScripts()
	{
		return scripts.toArray(new Script[scripts.size()]);
	}

	/**
	 * Loads a set's scripts; the list counts as unchanged afterwards.  Null clears it.
	 */
	public void setScripts(Object source, Script[] newScripts)
	{
		synchronized(this)
		{
			scripts.clear();
			if (newScripts != null)
			{
				for (Script curScript:newScripts)
					scripts.add(curScript);
			}
		}
		firePropertyChange(source, kScriptsPropertyName, false, true);
		setChanged(source, false);
	}

	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	public synchronized Script getScript(int scriptNum)
	{
		if (scriptNum >= 0 && scriptNum < scripts.size())
			return scripts.get(scriptNum);
		return null;
	}

	public synchronized int getNumberOfScripts()
	{
		return scripts.size();
	}

	/**
	 * A row at or past the end appends.
	 */
	public void addScript(Object source, Script addScript, int rowNum)
	{
		synchronized(this)
		{
			if (rowNum < scripts.size())
				scripts.insertElementAt(addScript, rowNum);
			else
				scripts.add(addScript);
		}
		firePropertyChange(source, kScriptsPropertyName, false, true);
		setChanged(source, true);
	}

	public void setScript(Object source, int scriptNum, Script setScript)
	{
		synchronized(this)
		{
			scripts.set(scriptNum, setScript);
		}
		firePropertyChange(source, kScriptsPropertyName, false, true);
		setChanged(source, true);
	}

	public void removeScript(Object source, int scriptNum)
	{
		synchronized(this)
		{
			scripts.remove(scriptNum);
		}
		firePropertyChange(source, kScriptsPropertyName, false, true);
		setChanged(source, true);
	}

	/**
	 * Moves a script so it lands before the script now at toSlot; a slot at or past the end moves
	 * it last.  For example with A B C, moving 0 to slot 2 gives B A C.
	 */
	public void moveScript(Object source, int fromNum, int toSlot)
	{
		synchronized(this)
		{
			if (fromNum < 0 || fromNum >= scripts.size() || toSlot < 0)
				return;
			Script moveScript = scripts.remove(fromNum);
			if (toSlot > fromNum)
				toSlot--;
			if (toSlot > scripts.size())
				toSlot = scripts.size();
			scripts.insertElementAt(moveScript, toSlot);
		}
		firePropertyChange(source, kScriptsPropertyName, false, true);
		setChanged(source, true);
	}
}
