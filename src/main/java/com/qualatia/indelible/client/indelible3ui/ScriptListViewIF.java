package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.scripting.Script;

import org.eclipse.swt.widgets.Shell;

/**
 * A list of scripts, one row each and a trailing empty row, reordered by dragging.
 */
public interface ScriptListViewIF extends AddRemoveEditTarget
{
	public void setModel(ScriptListModel model);
	public void setDisplayList(Script [] displayList);
	public Script getScript(int targetNum);
	public void hideMember(int index);
	public void clearHiddenMember();
	public void setDragInsertSlot(int dragInsertSlot);
	public void setDragging(boolean dragging);
	/**
	 * The window the script editor opens over.
	 */
	public Shell getShell();
}
