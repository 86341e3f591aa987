/*
 * An ordered list of backup sources, each a Volume, a ClientFile or a FileList, with one
 * optionally selected item. An addition skips duplicates, offers a vetoable event before
 * inserting, selects the new item and fires an added event and an item-count event.
 * addDirectoryOrFile normalises its input: a file at a volume's root is stored as that volume, and
 * a file's base is set before it is stored. Removal, reset, selection and editable changes each
 * fire their own events for listeners such as the selector controller.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.FilePath;
import com.qualatia.util.Volume;

import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Vector;

public class MultipleDVSelectorModel extends DataBackupChangeModel
{
    /**
     * The raw Vector mixes the three item types, and selectedItem indexes into it.
     */
    private Vector volumesAndDirectories;
    /**
     * -1 means that no item is selected.
     */
    private int selectedItem = -1;
    private boolean editable;
    
	public static final String kSelectedItemNumPropertyName = "selectedItem";
	public static final String kDirectoryRemoved = "directoryRemoved";
	public static final String kVolumeRemoved = "volumeRemoved";
	public static final String kDirectoryAdded = "directoryAdded";
	public static final String kVolumeAdded = "volumeAdded";
	public static final String kFileListAdded = "fileListAdded";
	public static final String kFileListRemoved = "fileListRemoved";
	public static final String kNumberOfItemsPropertyName = "numberOfItems";
	public static final String kEditablePropertyName = "editable";
	
    public MultipleDVSelectorModel()
    {
        volumesAndDirectories = new Vector();
    }

    public void addVolume(Volume newVolume)
    throws PropertyVetoException
    {
        addVolume(this, newVolume);
    }

    public void addVolume(Object source, Volume newVolume)
    throws PropertyVetoException
    {
        // Duplicates are found with equals and skipped silently, with no events fired.
        if (!volumesAndDirectories.contains(newVolume))
        {
            int oldNumItems = volumesAndDirectories.size();
            // The veto is offered before the item is inserted, so a refusal leaves the list and
            // the selection unchanged. The vetoable event always names this model as its source,
            // while the later events use the caller's source.
            fireVetoablePropertyChange(this, kVolumeAdded, null, newVolume);
            volumesAndDirectories.add(newVolume);
            // The new item becomes the selection. For example, adding to a list of two items sets
            // selectedItem to 2.
            selectedItem = volumesAndDirectories.size() - 1;
            firePropertyChange(source, kVolumeAdded, null, newVolume);
            firePropertyChange(source, kNumberOfItemsPropertyName, oldNumItems, volumesAndDirectories.size());
        }
    }
    
    private void addDirectoryOrFileInternal(Object source, ClientFile newDirectory)
    throws PropertyVetoException
    {
        if (!volumesAndDirectories.contains(newDirectory))
        {
            int oldNumItems = volumesAndDirectories.size();
            fireVetoablePropertyChange(this, kDirectoryAdded, null, newDirectory);
            volumesAndDirectories.add(newDirectory);
            selectedItem = volumesAndDirectories.size() - 1;
            firePropertyChange(source, kDirectoryAdded, null, newDirectory);
            firePropertyChange(source, kNumberOfItemsPropertyName, oldNumItems, volumesAndDirectories.size());
        }
    }
    
    public void addFileList(FileList newFileList)
    throws PropertyVetoException
    {
        addFileList(this, newFileList);
    }

    public void addFileList(Object source, FileList newFileList)
    throws PropertyVetoException
    {
        if (!volumesAndDirectories.contains(newFileList))
        {
        	int oldNumItems = volumesAndDirectories.size();
            fireVetoablePropertyChange(this, kFileListAdded, null, newFileList);
            volumesAndDirectories.add(newFileList);
            selectedItem = volumesAndDirectories.size() - 1;
            firePropertyChange(source, kFileListAdded, null, newFileList);
            firePropertyChange(source, kNumberOfItemsPropertyName, oldNumItems, volumesAndDirectories.size());
        }
    }

    public void remove(Volume removeVolume)
    {
    	int oldNumItems = volumesAndDirectories.size();
        if (volumesAndDirectories.remove(removeVolume))
        {
            // Of the remove overloads, only this one clears the selection and fires an item-count
            // event.
            selectedItem = -1;
            firePropertyChange(this, kVolumeRemoved, removeVolume, null);
            firePropertyChange(this, kNumberOfItemsPropertyName, oldNumItems, volumesAndDirectories.size());
        }
    }

    public void remove(ClientFile removeDirectory)
    {
        if (volumesAndDirectories.remove(removeDirectory))
        {
            firePropertyChange(this, kDirectoryRemoved, removeDirectory, null);
        }
    }

    public void remove(FileList removeFileList)
    {
        if (volumesAndDirectories.remove(removeFileList))
        {
            firePropertyChange(this, kFileListRemoved, removeFileList, null);
        }
    }

    public void removeSelectedItem()
    {
        if (selectedItem != -1)
        {
        	Object removeObject = volumesAndDirectories.get(selectedItem);
        	// The selection is cleared before removal, so listeners of the removal events already
        	// see no selection.
        	selectedItem = -1;
            if (removeObject instanceof Volume)
                remove((Volume)removeObject);
            if (removeObject instanceof ClientFile)
                remove((ClientFile)removeObject);
            if (removeObject instanceof FileList)
                remove((FileList)removeObject);
        }
    }


    public int getNumberOfItems()
    {
        return (volumesAndDirectories.size());
    }

    public Object getItemAt(int index)
    {
    	return (volumesAndDirectories.get(index));
    }
    
    public ClientFile getFileForItemAt(int index)
    {
        Object item = volumesAndDirectories.get(index);
        // A file item is returned as it is, and a volume by its root. A FileList has no single
        // file and raises InternalError, so callers test for FileList first, as fileListSelected
        // does.
        if (item instanceof File)
            return ((ClientFile)item);
        if (item instanceof Volume)
            return (((Volume)item).getRoot());
        throw new InternalError("Object "+item+" is not a volume or file"); 
    }
    
    public void reset()
    {
    	int oldNumItems = volumesAndDirectories.size();
        // The old list is replaced rather than emptied, and only an item-count event is fired, for
        // example from 3 to 0.
        volumesAndDirectories = new Vector();
        selectedItem = -1;
        firePropertyChange(this, kNumberOfItemsPropertyName, oldNumItems, volumesAndDirectories.size());
    }

    /**
     * The index is not range-checked, and -1 clears the selection.
     */
    public void setSelectedItem(int newItemNum)
    {
    	int oldSelectedItemNum = selectedItem;
        selectedItem = newItemNum;
        firePropertyChange(this, kSelectedItemNumPropertyName, oldSelectedItemNum, selectedItem);
    }

    /**
     * @return selectedItem
     */
    public int getSelectedItemNum() {
        return selectedItem;
    }

    public void addDirectoryOrFile(com.qualatia.util.ClientFile addFile)
    throws PropertyVetoException
    {
    	addDirectoryOrFile(this, addFile);
    }
    
	public void addDirectoryOrFile(Object source, Object addObject) 
	throws PropertyVetoException 
	{
		if (addObject instanceof Volume)
		{
			Volume volume = (Volume)addObject;
			addVolume(source, volume);
		}
		if (addObject instanceof ClientFile)
		{
			ClientFile addFile = (ClientFile)addObject;
			Volume volume = addFile.getVolume();
			FilePath volumeRootPath = volume.getRoot().getFilePath();
			FilePath addFilePath = addFile.getFilePath();
			// A root directory is stored as its volume, so adding a volume and then its root
			// directory produces one entry.
			if (volumeRootPath.equals(addFilePath))
			{
				addVolume(source, volume);
			}
			else
			{
				if (addFile.isDirectory())
				{
					// The base is the directory's own path. This call adds it, and the call after
					// the if/else then finds it already present and does nothing.
					addFile.setBase(addFilePath);	// Set the base in case we rename the directory
					addDirectoryOrFileInternal(source, addFile);
				}
				else		// For a plain file the base is its parent directory
					addFile.setBase(addFilePath.getParent());
				// For a plain file this is the only add, made after its base has been set to the
				// parent directory.
				addDirectoryOrFileInternal(source, addFile);       
			}
		}
		if (addObject instanceof FileList)
		{
			addFileList(source, (FileList)addObject);
		}
	}
	
	public Object [] getVolumesAndDirectories()
	{
		// Returns a fresh array, so later changes to the list do not appear in it.
		Object [] returnObjs = volumesAndDirectories.toArray();
		return returnObjs;
	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() 
	{
		return editable;
	}

	/**
	 * @param editable the editable to set
	 */
	public void setEditable(boolean editable) {
		boolean oldEditable = this.editable;
		this.editable = editable;
		// The selector controller reacts to this event by re-evaluating the add and remove
		// buttons.
		firePropertyChange(this, kEditablePropertyName, oldEditable, editable);
	}
}
