package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;
import com.qualatia.util.objectcache.CachableObjectHandle;
import com.qualatia.util.objectcache.CachableObjectIF;
import com.qualatia.util.objectcache.CacheMissHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A file entry of an inventory. Items live in the inventory's cache and refer to their parent by
 * handle, so a tree of any size can be walked without keeping it all in memory. Every change marks
 * the item dirty, and the inventory writes it back before it is dropped from the cache.
 */
public class LocalBackupItem implements BackupItem, CachableObjectIF
{
	/**
	 * The cache (the InventoryManager) this item belongs to.
	 */
	protected CacheMissHandler parentTable;
	protected long id;
	protected CachableObjectHandle parentHandle;
	protected String name;
	protected byte operation;
	protected int rootNum;
	/**
	 * Computed on first use from the parent's path.
	 */
	protected FilePath path;
	/**
	 * Where FileInventory last stored this item's variable data and properties, so the next store
	 * reuses that space.
	 */
	long varInfoOffset, varInfoSize;
	long propertyInfoOffset, propertyInfoSize;
	private HashMap properties;
	private CachableObjectHandle handle;
	
	public LocalBackupItem(InventoryManager inParentTable, long id, CachableObjectHandle inParent, String inName, int inOperation, int inRootNum)
	{
		this.parentTable = inParentTable;
		this.id = id;
		this.parentHandle = inParent;
		this.name = inName;
		this.operation = (byte)inOperation;
		this.rootNum = inRootNum;
		this.varInfoOffset = -1;
		this.propertyInfoOffset = -1;
	}

	public Object getIDObject()
	{
		return new Long(id);
	}
	
	public CachableObjectHandle getHandle()
	{
		if (handle == null)
			handle = new CachableObjectHandle(getIDObject(), parentTable);
		return handle;
	}
	
	public CachableObjectHandle getParentHandle()
	{
		return parentHandle;
	}

	/**
	 * A root has no parent; parent ID 0 also means none.
	 */
	public BackupItemDirectory getParent()
	{
		if (parentHandle == null || parentHandle.getObjectID() == null || ((Long)parentHandle.getObjectID()).longValue() == 0)
			return null;
		return (BackupItemDirectory)parentHandle.getCachableObject();
	}

	public String getName()
	{
		return name;
	}

	public int getOperation()
	{
		return operation;
	}

	public void setOperation(int newOperation)
	{
		if (operation != (byte)newOperation)
		{
			operation = (byte)newOperation;
			setDirty();
		}
	}

	public int getRootNum()
	{
		return rootNum;
	}

	/**
	 * Processing of this item is done: it is written back if changed and no longer held by the
	 * cache.
	 */
	public void finished()
	{
		((InventoryManager)parentTable).itemFinished(this);
	}

	public void setDirty()
	{
		((InventoryManager)parentTable).objectDirty(this);
	}
	
	public void setProperty(String propertyKey, Serializable newProperty) throws IOException
	{
		synchronized(this)
		{
			if (properties == null)
				properties = new HashMap();
			properties.put(propertyKey, newProperty);
		}
		setDirty();
	}

	public synchronized Serializable getProperty(String propertyName) throws IOException
	{
		if (properties == null)
			return null;
		return (Serializable)properties.get(propertyName);
	}

	public synchronized String[] getPropertyNames() throws IOException
	{
		if (properties == null)
			return new String[0];
		return (String[])properties.keySet().toArray(new String[properties.size()]);
	}

	public FilePath getFilePath()
	{
		if (path == null)
		{
			BackupItemDirectory parent = getParent();
			if (parent != null)
				path = parent.getFilePath().getChild(name);
			else
				path = FilePath.getFilePath(name);
		}
		return path;
	}

	public FilePath getBackupPartialPath()
	{
		return getFilePath();
	}
	
	public String getAbsolutePath()
	{
		return getFilePath().getPath();
	}

	public FileLike getChild(String childName) throws IOException
	{
		return null;
	}

	public FileLike getChild(FilePath childPath) throws IOException
	{
		if (childPath.getNumComponents() == 0)
			return this;
		return null;
	}

	public boolean isDirectory()
	{
		return false;
	}

	public boolean isFile()
	{
		return true;
	}

	public boolean isMountPoint()
	{
		return false;
	}

	/**
	 * Taken from the item's "metadata" property when it has one, 0 otherwise.
	 */
	public long length()
	{
		ClientFileMetaData md = getMetaData();
		if (md != null)
			return md.getFileLength();
		return 0;
	}

	public long totalLength()
	{
		return length();
	}

	public long lastModified()
	{
		ClientFileMetaData md = getMetaData();
		if (md != null && md.getModifyTime() != null)
			return md.getModifyTime().getTime();
		return 0;
	}
	
	private ClientFileMetaData getMetaData()
	{
		try
		{
			Serializable md = getProperty("metadata");
			if (md instanceof ClientFileMetaData)
				return (ClientFileMetaData)md;
		} catch (IOException e)
		{
		}
		return null;
	}

	public String[] list() throws IOException
	{
		return null;
	}
	
	public String toString()
	{
		return getAbsolutePath();
	}
}
