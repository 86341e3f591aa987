package com.qualatia.indelible.client.indelible3ui;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * One row of the tree that chooses the files to restore or compare.
 */
public interface FileFolderSelectorItemIF
{
	public RestoreItemInfo getRestoreItem();
	public boolean isSelected();
	/**
	 * Marks the item chosen or not in the model.
	 */
	public void setSelected(boolean selected);
	/**
	 * Shows the model's choice in this row and in its children.
	 */
	public void update();
	public boolean isDirectory() throws IOException;
	public String[] list() throws RemoteException, IOException;
	public int getNumChildren() throws RemoteException, IOException;
}
