package com.qualatia.indelible.client;

import com.qualatia.indelible.client.operationqueue.LocalBackupItem;
import com.qualatia.indelible.client.operationqueue.LocalBackupItemDirectory;
import com.qualatia.indelible.server.SegmentInfo;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A file or folder of a backup spread over several volumes, read from the disc inventory: each
 * volume has its own tree of items (one root per volume), and a folder shows the contents it has
 * on every volume. Paths are given relative to basePath (the selected subfolder) when one is set.
 */
public class MultiVolumeRestoreDescriptor implements RestoreFileDescriptor
{
	private static final long serialVersionUID = 1L;
	private transient LocalBackupItem [] items;
	private String name;
	private FilePath basePath;
	/**
	 * What a copy sent to a program reads instead of the items, which stay in the executor.
	 */
	private FilePath filePath;
	private boolean directory;
	private long length;
	
	public MultiVolumeRestoreDescriptor(LocalBackupItem [] items, FilePath basePath)
	{
		this.items = items;
		this.basePath = basePath;
	}
	
	public MultiVolumeRestoreDescriptor(LocalBackupItem [] items, String name, FilePath basePath)
	{
		this(items, basePath);
		this.name = name;
	}

	public String getName()
	{
		if (name != null || items == null)
			return name;
		return items[0].getName();
	}

	public FilePath getFilePath()
	{
		if (items == null)
			return filePath;
		return items[0].getFilePath();
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException
	{
		name = getName();
		filePath = getFilePath();
		directory = isDirectory();
		length = length();
		outputStream.defaultWriteObject();
	}

	public String getAbsolutePath()
	{
		return getFilePath().getPath();
	}

	public FilePath getBackupPartialPath()
	{
		FilePath itemPath = items[0].getFilePath();
		if (basePath != null)
		{
			FilePath absoluteItemPath = itemPath;
			if (!absoluteItemPath.isAbsolute())
				absoluteItemPath = FilePath.getFilePath("/").getChild(itemPath);
			if (absoluteItemPath.startsWith(basePath))
				return absoluteItemPath.getPathRelativeTo(basePath);
		}
		return itemPath;
	}

	public ClientFileMetaData getMetaData() throws IOException
	{
		for (int curItemNum = 0; curItemNum < items.length; curItemNum++)
		{
			Serializable md = items[curItemNum].getProperty("metadata");
			if (md instanceof ClientFileMetaData)
				return (ClientFileMetaData)md;
		}
		return null;
	}
	
	/**
	 * The inventory item (on the first volume that has it).
	 */
	public FileLike getLocalFile()
	{
		return items[0];
	}
	
	/**
	 * The segments of a file that was split over volumes, null for any other item.
	 */
	public SegmentInfo [] getSegmentInfo()
	{
		try
		{
			for (int curItemNum = 0; curItemNum < items.length; curItemNum++)
			{
				SegmentInfo [] segmentInfo = (SegmentInfo [])items[curItemNum].getProperty("splitFileInfo");
				if (segmentInfo != null)
					return segmentInfo;
			}
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return null;
	}
	
	public boolean isSplitFile()
	{
		SegmentInfo [] segmentInfo = getSegmentInfo();
		return segmentInfo != null && segmentInfo.length > 0;
	}

	public RestoreFileDescriptor[] getChildren() throws IOException
	{
		if (!isDirectory())
			return null;
		String [] childNames = list();
		RestoreFileDescriptor [] returnChildren = new RestoreFileDescriptor[childNames.length];
		for (int curChildNum = 0; curChildNum < childNames.length; curChildNum++)
			returnChildren[curChildNum] = (RestoreFileDescriptor)getChild(childNames[curChildNum]);
		return returnChildren;
	}

	/**
	 * The names found in this folder on any volume, sorted.
	 */
	public String[] list() throws IOException
	{
		TreeSet childNames = new TreeSet();
		for (int curItemNum = 0; curItemNum < items.length; curItemNum++)
		{
			if (items[curItemNum] instanceof LocalBackupItemDirectory)
			{
				String [] curNames = items[curItemNum].list();
				for (int curNameNum = 0; curNameNum < curNames.length; curNameNum++)
					childNames.add(curNames[curNameNum]);
			}
		}
		return (String[])childNames.toArray(new String[childNames.size()]);
	}

	public FileLike getChild(String childName) throws IOException
	{
		ArrayList childItems = new ArrayList();
		for (int curItemNum = 0; curItemNum < items.length; curItemNum++)
		{
			if (items[curItemNum] instanceof LocalBackupItemDirectory)
			{
				LocalBackupItem curChild = (LocalBackupItem)items[curItemNum].getChild(childName);
				if (curChild != null)
					childItems.add(curChild);
			}
		}
		if (childItems.size() == 0)
			return null;
		return new MultiVolumeRestoreDescriptor((LocalBackupItem[])childItems.toArray(new LocalBackupItem[childItems.size()]), basePath);
	}

	/**
	 * An absolute path's first (root) component is skipped.
	 */
	public FileLike getChild(FilePath childPath) throws IOException
	{
		FileLike curFile = this;
		for (int curComponentNum = childPath.isAbsolute() ? 1 : 0; curFile != null && curComponentNum < childPath.getNumComponents(); curComponentNum++)
			curFile = curFile.getChild(childPath.getComponent(curComponentNum));
		return curFile;
	}

	public boolean isDirectory()
	{
		if (items == null)
			return directory;
		return items[0].isDirectory();
	}

	public boolean isFile()
	{
		return items[0].isFile();
	}

	public boolean isMountPoint()
	{
		return false;
	}

	public long length()
	{
		if (items == null)
			return length;
		return items[0].length();
	}

	public long totalLength()
	{
		return items[0].totalLength();
	}

	public long lastModified()
	{
		return items[0].lastModified();
	}
}
