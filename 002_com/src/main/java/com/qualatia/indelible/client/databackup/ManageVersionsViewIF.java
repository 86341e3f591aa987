/*
 * Operations the manage-versions controller drives on its dialog: enabling buttons, reloading
 * version info, showing rejection dialogs for a path, and closing.
 */
package com.qualatia.indelible.client.databackup;

public interface ManageVersionsViewIF
{
	public void setModel(ManageVersionsModel newModel);
	
	public void enableAutoCleanButtons(boolean enabled);
	
	public void reloadVersionInfo();
	
	public void enableRemoveOldestButton(boolean enabled);
	
	public void showDestinationNotVersionedDialog(String path);
	
	public void showSingleVersionDialog(String path);
	
	public void dismiss();
}
