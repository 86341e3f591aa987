/*
 * Operations the manage-versions controller calls on its view: reloading the version info,
 * toggling the remove-oldest button, showing a rejection dialog for a path, and closing.
 */
package com.qualatia.indelible.client.databackup;

public interface ManageVersionsViewIF 
{
	public abstract void setModel(ManageVersionsModel model);

	public abstract void reloadVersionInfo();

	public abstract void enableRemoveOldestButton(boolean enableButton);

	public abstract void showDestinationNotVersionedDialog(String path);

	public abstract void showSingleVersionDialog(String path);

	public abstract void dismiss();

}
