package com.qualatia.indelible.client.databackup;

/**
 * This class defines the view interface for the script list view.  Other classes that want to act
 * as views for this model should implement this interface
 *
 */

public interface ScriptListViewIF
{
	public void enableMoveUpButton(boolean enable);
	public void enableMoveDownButton(boolean enable);
	public void enableRemoveButton(boolean enable);
	public void enableAddButton(boolean enable);
	public void enableEditButton(boolean enable);
	public void updateFromModel();
	public void setModel(ScriptListModel model);
	/**
	 * Returns -1 when no script is selected; the controller compares against -1.
	 */
	public int getSelectedScriptNum();
	/**
	 * The controller passes -1 to clear the selection.
	 */
	public void setSelectedScriptNum(int scriptNum);
	
}
