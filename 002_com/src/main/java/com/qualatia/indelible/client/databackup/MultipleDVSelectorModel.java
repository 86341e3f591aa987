package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Ordered list of volumes and directories or files, with one selected index. A selection of -1
 * means nothing is selected.
 */
public class MultipleDVSelectorModel extends DataBackupChangeModel
{
	Vector volumesAndDirectories;
	MainViewController mainViewController;
	int selectedItem = -1;
	
	public MultipleDVSelectorModel()
	{
		volumesAndDirectories = new Vector();
	}
	
	/**
	 * Adds a volume to the volume and directory list.  Does nothing if the
	 * volume is already in the list.
	 * @param newVolume
	 */
	public void addVolume(Volume newVolume)
	{
		if (! volumesAndDirectories.contains(newVolume))
		{
			volumesAndDirectories.add(newVolume);
			// The new item becomes the selection. For example, adding to a list of two items
			// selects index 2.
			selectedItem = volumesAndDirectories.size() - 1;
			firePropertyChange("volumeAdded", null, newVolume);
		}
	}
	/**
	 * Adds a directory to the volume and directory list.  Does nothing if the
	 * directory is already in the list.
	 * @param newDirectory
	 */
	public void addDirectoryOrFile(ClientFile newDirectory)
	{
		if (! volumesAndDirectories.contains(newDirectory))
		{
			volumesAndDirectories.add(newDirectory);
			selectedItem = volumesAndDirectories.size() - 1;
			firePropertyChange("directoryAdded", null, newDirectory);
		}
	}
	/**
	 * Removes a volume from the directory list.  Does nothing if the volume is
	 * not in the list.
	 * @param removeVolume
	 */
	public void remove(Volume removeVolume)
	{
		if (volumesAndDirectories.remove(removeVolume))
		{
			// removeSelectedItem clears the selection itself before calling either remove method.
			selectedItem = -1;
			firePropertyChange("volumeRemoved", removeVolume, null);
		}
	}
	/**
	 * Removes a directory from the volume and directory list.  Does nothing if the directory is
	 * not in the list.
	 * @param removeDirectory
	 */
	public void remove(ClientFile removeDirectory)
	{
		if (volumesAndDirectories.remove(removeDirectory))
		{
			firePropertyChange("directoryRemoved", removeDirectory, null);
		}
	}
	
	/**
	 * Removes the selected item
	 */
	
	public void removeSelectedItem()
	{
		if (selectedItem != -1)
		{
			Object removeObject = volumesAndDirectories.get(selectedItem);
			// Cleared before removal, so listeners of the remove event already see no selection.
			selectedItem = -1;
			if (removeObject instanceof Volume)
			{
				remove((Volume)removeObject);
			}
			if (removeObject instanceof ClientFile)
				remove((ClientFile)removeObject);
		}
	}
	/**
	 * 
	 * @return the number of items in the list
	 */
	
	public int getNumberOfItems()
	{
		return volumesAndDirectories.size();
	}
	/**
	 * Returns an item (file or volume) at the specified index in the list
	 * @param index
	 * @return
	 */
	public Object getItemAt(int index)
	{
		return volumesAndDirectories.get(index);
	}
	/**
	 * Returns a file at the specified index in the list.  If the object is a file,
	 * returns the file.  If the object is a volume, return's the volume's root file.
	 * @param index
	 * @return
	 */

	public ClientFile getFileForItemAt(int index)
	{
		Object item = volumesAndDirectories.get(index);
		// File entries are checked as File and returned as ClientFile. Any other type raises
		// InternalError.
		if (item instanceof File)
		{
			return (ClientFile)item;
		}
		else if (item instanceof Volume)
		{
			return ((Volume)item).getRoot();
		}
		else
			throw new InternalError("Object "+item+" is not a volume or file");
	}
	/**
	 * Clear all items from the list
	 */
	public void reset()
	{
		volumesAndDirectories = new Vector();
		selectedItem = -1;
		// Fires "reset" with differing old and new values. Listeners clear their display on this
		// event.
		firePropertyChange("reset", false, true);
	}
	/**
	 * Set which of the items in the list is the currently selected item
	 * @param newItemNum
	 */
	public void setSelectedItem(int newItemNum)
	{
		// The index is not checked against the list size.
		selectedItem = newItemNum;
	}
	
	/**
	 * 
	 * @return the index of the selected item
	 */
	
	public int getSelectedItemNum()
	{
		return selectedItem;
	}
	
	/**
	 * Adds the path only if the main view controller accepts it as a source. A volume root adds
	 * the whole volume, and a directory adds itself. A plain file is added with its parent
	 * directory as the first argument. Returns false on rejection or IOException, and true for a
	 * duplicate even though nothing is added.
	 */
	public boolean acceptFile(File newFile)
	{
		boolean accepted = false;
		
		try {
			Volume volume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(newFile.getAbsolutePath());
			boolean notContained = true;
			// With no main view controller set, every path is accepted.
			if (mainViewController != null)
				notContained = mainViewController.acceptSrc(volume.getClientFile(newFile.getAbsolutePath(), newFile.getAbsolutePath()));
			if (notContained)
			{
				// Add the whole volume if the file is its root
				String volumeRootPath = volume.getRoot().getAbsolutePath();
				String newFilePath = newFile.getAbsolutePath();
				if (volumeRootPath.equals(newFilePath))
				{
					addVolume(volume);
					accepted = true;
				}
				else
				{
					if (newFile.isDirectory())
						addDirectoryOrFile(volume.getClientFile(newFile.getAbsolutePath(), newFile.getAbsolutePath()));
					else
						addDirectoryOrFile(volume.getClientFile(newFile.getParentFile().getAbsolutePath(), newFile.getAbsolutePath()));
					accepted = true;
				}					
			}
		} catch (IOException e) {
		}
		return accepted;
	}
	
	public void setMainViewController(MainViewController inController)
	{
		mainViewController = inController;
	}
	
	public Object [] getVolumesAndDirectories()
	{
		// Returns a new array, so changing it does not change the list.
		Object [] returnObjs = volumesAndDirectories.toArray();
		return returnObjs;
	}
}
