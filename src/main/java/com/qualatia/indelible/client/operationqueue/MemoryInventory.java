/*
 * Holds an inventory wholly in memory. Items are stored in a Hashtable keyed by their Long ID, and
 * per-root values sit in three parallel lists indexed by root number. It answers cache misses by
 * handing back stored objects, and tracks the largest stored ID in lastKey. Most methods require
 * open() first and throw IOException or InternalError otherwise. close() only clears the flag, so
 * contents survive a close and reopen.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.objectcache.CachableObjectIF;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;

public class MemoryInventory implements Inventory
{

	private Hashtable objectStore;
	/**
	 * roots, rootInfo and absoluteRoot are parallel: index n holds root n's item ID, info string
	 * and absolute flag, and setRoot keeps all three the same length.
	 */
	private ArrayList roots;
	private ArrayList rootInfo;
	private ArrayList absoluteRoot;
	/**
	 * Highest ID passed to storeObject; removing objects never lowers it.
	 */
	private long lastKey = 0;
	private InventoryManager parent;
	private Hashtable propertyInfo;
	private boolean open;

	public MemoryInventory()
	{
		roots = new ArrayList();
		rootInfo = new ArrayList();
		absoluteRoot = new ArrayList();
		objectStore = new Hashtable();
		propertyInfo = new Hashtable();
		open = false;
	}

	public InventoryManager getParent()
	{
		return parent;
	}

	public void setParent(InventoryManager inParent)
	{
		parent = inParent;
	}

	public int getNumRoots()
	{
		return roots.size();
	}

	public long getRoot(int rootNum) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		// A root number that was never set gives 0 instead of throwing.
		if (rootNum < roots.size())
			return ((Long)roots.get(rootNum)).longValue();
		return 0;
	}

	public void setRoot(int rootNum, long root) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		if (rootNum < roots.size())
		{
			// Replacing an existing root also resets its info string and sets its absolute flag to
			// true.
			roots.set(rootNum, new Long(root));
			rootInfo.set(rootNum, "");
			absoluteRoot.set(rootNum, Boolean.TRUE);
		}
		else
		{
			// ArrayList.add at an index needs rootNum equal to the current count, so roots must be
			// set in order 0, 1, 2; a larger number throws IndexOutOfBoundsException.
			roots.add(rootNum, new Long(root));
			rootInfo.add(rootNum, "");
		    absoluteRoot.add(rootNum, Boolean.TRUE);
		}
	}

	public CachableObjectIF handleMiss(Object key)
	{
		if (!open)
			throw new InternalError("Not open");
		// A key that was never stored gives null.
		return (CachableObjectIF) objectStore.get(key);
	}

	public void handleBulkMiss(HashMap retrievedObjects, Object keys[])
	{
		if (!open)
			throw new InternalError("Not open");
		for(int curKeyNum = 0; curKeyNum < keys.length; curKeyNum ++)
		{
			// Null keys are skipped; a key with no stored object is put with a null value, which
			// HashMap allows.
			if (keys[curKeyNum] != null)
				retrievedObjects.put(keys[curKeyNum], handleMiss(keys[curKeyNum]));
		}
	}

	public void storeObject(CachableObjectIF storeObject)
	{
		if (!open)
			throw new InternalError("Not open");
		objectStore.put(storeObject.getIDObject(), storeObject);
		// The ID must be a Long for this cast; lastKey only moves upward.
		long curLongKey = ((Long)storeObject.getIDObject()).longValue();
		if (curLongKey > lastKey)
			lastKey = curLongKey;
	}

	public synchronized void removeObject(Object key)
	{
		if (!open)
			throw new InternalError("Not open");
		objectStore.remove(key);
	}

	public boolean isAbsolute(int rootNum)
	{
		if (!open)
			throw new InternalError("Not open");
		// A root number that was never set throws IndexOutOfBoundsException.
		return ((Boolean)absoluteRoot.get(rootNum)).booleanValue();
	}

	public void setAbsolute(int rootNum, boolean isAbsolute) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		// set cannot grow the list, so only an existing root can be changed.
		absoluteRoot.set(rootNum, new Boolean(isAbsolute));
	}

	public long getLastKey()
	{
		if (!open)
			throw new InternalError("Not open");
		return lastKey;
	}

	public String getRootInfo(int rootNum) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		return (String) rootInfo.get(rootNum);
	}

	public void setRootInfo(int rootNum, String info) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		rootInfo.set(rootNum, info);
	}

	public void close() throws IOException
	{
		open = false;
	}

	// Memory inventories have no OID, owner, properties or logger
	public ObjectID getOID(){ return null; }
	public User getOwner(){ return null; }
	public Serializable getProperty(String propertyName){ return null; }
	public void setLogger(){ }
	public void setOwner(User newOwner) { }
	public void setProperty(String propertyName, Serializable property) 
	{
		// Properties are not stored; only the open flag is checked.
		if (!open)
			throw new InternalError("Not open");
	}
	public void removeProperty(String propertyName)
	{
	}
	public boolean isTemporary()
	{
		return false;
	}
	public String[] listPropertyNames() 
	{
		if (!open)
			throw new InternalError("Not open");
		// Gives null rather than an empty array.
		return null; 
	}

	public void addPropertyInfo(PropertyInfo newPropertyInfo) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		// A second PropertyInfo with the same name replaces the first.
		propertyInfo.put(newPropertyInfo.getPropertyName(), newPropertyInfo);
	}

	public boolean isRegisteredPropertyName(String propertyName)
	{
		if (!open)
			throw new InternalError("Not open");
		
		return propertyInfo.get(propertyName) != null;
	}

	public PropertyInfo[] getPropertyInfo() throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		
		Collection infoSet = propertyInfo.values();
		// Order follows the Hashtable, not the order of registration.
		PropertyInfo[] returnPropertyInfos = new PropertyInfo[infoSet.size()];
		returnPropertyInfos = (PropertyInfo[]) infoSet.toArray(returnPropertyInfos);
		return returnPropertyInfos;
	}

	public void open() throws IOException, CorruptedFileException
	{
		// Only sets the flag; stored objects and roots are kept.
		open = true;
	}

	public boolean isOpen()
	{
		return open;
	}
}
