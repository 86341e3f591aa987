package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileList;
import com.qualatia.util.FilePath;
import com.qualatia.util.Volume;

import java.beans.PropertyVetoException;
import java.util.Vector;

/**
 * The sources of a backup set: Volumes, ClientFiles and FileLists, in order, without duplicates.
 */
public class MultipleDVSelectorModel extends IndelibleChangeModel
{
	private Vector<Object> volumesAndDirectories = new Vector<Object>();
	private boolean editable;

	public static final String kDirectoryRemoved = "directoryRemoved";
	public static final String kVolumeRemoved = "volumeRemoved";
	public static final String kDirectoryAdded = "directoryAdded";
	public static final String kVolumeAdded = "volumeAdded";
	public static final String kFileListAdded = "fileListAdded";
	public static final String kFileListRemoved = "fileListRemoved";
	public static final String kNumberOfItemsPropertyName = "numberOfItems";
	public static final String kEditablePropertyName = "editable";

	/**
	 * An item already present is ignored.  Vetoable listeners may refuse it (addedPropertyName).
	 */
	private void addItem(Object source, String addedPropertyName, Object newItem) throws PropertyVetoException
	{
		if (!volumesAndDirectories.contains(newItem))
		{
			int oldNumItems = volumesAndDirectories.size();
			fireVetoablePropertyChange(this, addedPropertyName, null, newItem);
			volumesAndDirectories.add(newItem);
			firePropertyChange(source, addedPropertyName, null, newItem);
			firePropertyChange(source, kNumberOfItemsPropertyName, oldNumItems, volumesAndDirectories.size());
		}
	}

	public void addVolume(Object source, Volume newVolume) throws PropertyVetoException
	{
		addItem(source, kVolumeAdded, newVolume);
	}

	public void addFileList(Object source, FileList newFileList) throws PropertyVetoException
	{
		addItem(source, kFileListAdded, newFileList);
	}

	/**
	 * A ClientFile at a volume root is stored as its Volume, so the same volume cannot appear
	 * once as a file and once as a volume.  A directory's base is the directory itself, a plain
	 * file's its parent directory.
	 */
	public void addDirectoryOrFile(Object source, Object addObject) throws PropertyVetoException
	{
		if (addObject instanceof Volume)
			addVolume(source, (Volume)addObject);
		if (addObject instanceof ClientFile)
		{
			ClientFile addFile = (ClientFile)addObject;
			Volume volume = addFile.getVolume();
			FilePath addFilePath = addFile.getFilePath();
			if (volume.getRoot().getFilePath().equals(addFilePath))
			{
				addVolume(source, volume);
			}
			else
			{
				if (addFile.isDirectory())
					addFile.setBase(addFilePath);
				else
					addFile.setBase(addFilePath.getParent());
				addItem(source, kDirectoryAdded, addFile);
			}
		}
		if (addObject instanceof FileList)
			addFileList(source, (FileList)addObject);
	}

	/**
	 * An index outside the list is ignored.
	 */
	public void removeItemAt(Object source, int index)
	{
		if (index < 0 || index >= volumesAndDirectories.size())
			return;
		int oldNumItems = volumesAndDirectories.size();
		Object removeObject = volumesAndDirectories.remove(index);
		if (removeObject instanceof Volume)
			firePropertyChange(source, kVolumeRemoved, removeObject, null);
		if (removeObject instanceof ClientFile)
			firePropertyChange(source, kDirectoryRemoved, removeObject, null);
		if (removeObject instanceof FileList)
			firePropertyChange(source, kFileListRemoved, removeObject, null);
		firePropertyChange(source, kNumberOfItemsPropertyName, oldNumItems, volumesAndDirectories.size());
	}

	public int getNumberOfItems()
	{
		return volumesAndDirectories.size();
	}

	public Object getItemAt(int index)
	{
		return volumesAndDirectories.get(index);
	}

	public void reset()
	{
		int oldNumItems = volumesAndDirectories.size();
		volumesAndDirectories = new Vector<Object>();
		firePropertyChange(this, kNumberOfItemsPropertyName, oldNumItems, volumesAndDirectories.size());
	}

	/**
	 * A snapshot: changing it does not alter the model.
	 */
	public Object [] getVolumesAndDirectories()
	{
		return volumesAndDirectories.toArray();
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
}
