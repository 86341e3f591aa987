package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.FilePath;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.objectcache.CachableObjectIF;
import com.qualatia.util.objectcache.CacheMissHandler;
import com.qualatia.util.objectcache.LRUQueue;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Builds and looks up the item tree kept in an Inventory. Each root number holds one tree; a path
 * is resolved component by component from its root, so "/a/b" and "a/b" both name item "b" under
 * "a". Items are cached here: there is never more than one live copy of an item, and a changed
 * item is held until it has been written back to the inventory (on flush, on close, when it is
 * finished, or when too many changed items have piled up).
 */
public class InventoryManager implements CacheMissHandler
{
	/**
	 * How many recently used items are held in memory.
	 */
	static final int kMaxCachedItems = 10000;
	/**
	 * How many changed items are held before they are all written back.
	 */
	static final int kMaxDirtyItems = 10000;
	protected Inventory inventory;
	protected Logger logger;
	private long nextID;
	private long cacheHits, cacheMisses;
	/**
	 * Every item handed out that is still referenced somewhere, so a second lookup gets the same
	 * object.
	 */
	private HashMap<Object, ItemReference> liveItems = new HashMap<Object, ItemReference>();
	private ReferenceQueue<CachableObjectIF> clearedItems = new ReferenceQueue<CachableObjectIF>();
	private LRUQueue<Object, CachableObjectIF> recentItems = new LRUQueue<Object, CachableObjectIF>(kMaxCachedItems);
	private HashMap<Object, CachableObjectIF> dirtyItems = new HashMap<Object, CachableObjectIF>();
	private Object cacheLock = new Object();
	
	public InventoryManager(Inventory inventory, Logger logger) throws IOException
	{
		this.inventory = inventory;
		this.logger = logger;
		if (!inventory.isOpen())
		{
			try
			{
				inventory.open();
			} catch (CorruptedFileException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
				throw new IOException("Inventory is corrupted");
			}
		}
		inventory.setParent(this);
		nextID = inventory.getLastKey() + 1;
	}
	
	private long allocateID()
	{
		synchronized(cacheLock)
		{
			return nextID++;
		}
	}
	
	public Inventory getInventory()
	{
		return inventory;
	}
	
	public int getNumRoots()
	{
		return inventory.getNumRoots();
	}
	
	/**
	 * Returns null for a root number that was never set.
	 */
	public LocalBackupItemDirectory getRoot(int rootNum)
	{
		try
		{
			if (rootNum >= inventory.getNumRoots())
				return null;
			long rootID = inventory.getRoot(rootNum);
			if (rootID == 0)
				return null;
			return (LocalBackupItemDirectory)handleMiss(new Long(rootID));
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
			return null;
		}
	}
	
	public LocalBackupItemDirectory[] getRoots()
	{
		LocalBackupItemDirectory [] returnRoots = new LocalBackupItemDirectory[getNumRoots()];
		for (int curRootNum = 0; curRootNum < returnRoots.length; curRootNum++)
			returnRoots[curRootNum] = getRoot(curRootNum);
		return returnRoots;
	}
	
	public boolean isAbsolute(int rootNum)
	{
		try
		{
			return inventory.isAbsolute(rootNum);
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
			return false;
		}
	}
	
	public String getRootInfo(int rootNum) throws IOException
	{
		return inventory.getRootInfo(rootNum);
	}
	
	public void setRootInfo(int rootNum, String info) throws IOException
	{
		inventory.setRootInfo(rootNum, info);
	}
	
	public void setProperty(String propertyName, Serializable property)
	{
		inventory.setProperty(propertyName, property);
	}
	
	/**
	 * Adds a file at path under root rootNum, creating the root and any missing parent directories
	 * on the way. Newly created parent directories are put on queue (when one is given) so that a
	 * reader meets a directory before its contents. An entry already at path gets the new
	 * operation; an entry of the other kind (directory or file) is replaced. Returns null if a
	 * parent component is a file.
	 */
	public BackupItem addFile(int rootNum, FilePath path, int operation, Queue queue) throws IOException
	{
		BackupItem returnItem;
		synchronized(this)
		{
			returnItem = addItem(rootNum, path, operation, queue, false);
		}
		checkDirtyItems();
		return returnItem;
	}
	
	public BackupItemDirectory addDirectory(int rootNum, FilePath path, int operation, Queue queue) throws IOException
	{
		BackupItemDirectory returnItem;
		synchronized(this)
		{
			returnItem = (BackupItemDirectory)addItem(rootNum, path, operation, queue, true);
		}
		checkDirtyItems();
		return returnItem;
	}
	
	private BackupItem addItem(int rootNum, FilePath path, int operation, Queue queue, boolean isDirectory) throws IOException
	{
		int numComponents = path.getNumComponents();
		int firstComponent = path.isAbsolute() ? 1 : 0;
		if (numComponents <= firstComponent)
		{
			// The path names the root itself
			if (!isDirectory)
				return null;
			LocalBackupItemDirectory root = getRoot(rootNum);
			if (root == null)
				root = createRoot(rootNum, path.isAbsolute());
			root.setOperation(operation);
			return root;
		}
		BackupItem parent = findItem(rootNum, path.subpath(0, numComponents - 1), true, true, true, queue);
		if (!(parent instanceof LocalBackupItemDirectory))
			return null;
		LocalBackupItemDirectory parentDir = (LocalBackupItemDirectory)parent;
		String name = path.getName();
		LocalBackupItem existingItem = (LocalBackupItem)parentDir.getChild(name);
		if (existingItem != null)
		{
			if (existingItem.isDirectory() == isDirectory)
			{
				existingItem.setOperation(operation);
				return existingItem;
			}
			parentDir.removeChild(name);
		}
		if (isDirectory)
			return newItemDirectory(parentDir, name, operation, rootNum);
		else
			return newItem(parentDir, name, operation, rootNum);
	}
	
	/**
	 * Looks up the item at path under root rootNum. With createPath, missing directories are
	 * created on the way, and a missing last component is created as a directory if
	 * createDirectory is set, else as a file. With addNewItemsToList, each item created is put on
	 * queue. Returns null when the item is missing and not created.
	 */
	public BackupItem getItemByPath(int rootNum, FilePath path, boolean createPath, boolean createDirectory,
			boolean addNewItemsToList, Queue queue) throws IOException
	{
		BackupItem returnItem;
		synchronized(this)
		{
			returnItem = findItem(rootNum, path, createPath, createDirectory, addNewItemsToList, queue);
		}
		checkDirtyItems();
		return returnItem;
	}
	
	private BackupItem findItem(int rootNum, FilePath path, boolean createPath, boolean createDirectory,
			boolean addNewItemsToList, Queue queue) throws IOException
	{
		LocalBackupItemDirectory root = getRoot(rootNum);
		if (root == null)
		{
			if (!createPath)
				return null;
			root = createRoot(rootNum, path.isAbsolute());
		}
		int numComponents = path.getNumComponents();
		int firstComponent = path.isAbsolute() ? 1 : 0;
		LocalBackupItem curItem = root;
		for (int curComponentNum = firstComponent; curComponentNum < numComponents; curComponentNum++)
		{
			if (!(curItem instanceof LocalBackupItemDirectory))
				return null;
			LocalBackupItemDirectory curDir = (LocalBackupItemDirectory)curItem;
			String curName = path.getComponent(curComponentNum);
			LocalBackupItem nextItem = (LocalBackupItem)curDir.getChild(curName);
			if (nextItem == null)
			{
				if (!createPath)
					return null;
				if (curComponentNum < numComponents - 1 || createDirectory)
					nextItem = newItemDirectory(curDir, curName, BackupItem.kNoOperation, rootNum);
				else
					nextItem = newItem(curDir, curName, BackupItem.kNoOperation, rootNum);
				if (addNewItemsToList && queue != null)
					queue.addItemToQueue((Long)nextItem.getIDObject());
			}
			curItem = nextItem;
		}
		return curItem;
	}
	
	public LocalBackupItem createItem(LocalBackupItemDirectory parentDir, String name, int operation, int rootNum)
	{
		LocalBackupItem returnItem;
		synchronized(this)
		{
			returnItem = newItem(parentDir, name, operation, rootNum);
		}
		checkDirtyItems();
		return returnItem;
	}
	
	public LocalBackupItemDirectory createItemDirectory(LocalBackupItemDirectory parentDir, String name, int operation, int rootNum)
	{
		LocalBackupItemDirectory returnItem;
		synchronized(this)
		{
			returnItem = newItemDirectory(parentDir, name, operation, rootNum);
		}
		checkDirtyItems();
		return returnItem;
	}
	
	private LocalBackupItem newItem(LocalBackupItemDirectory parentDir, String name, int operation, int rootNum)
	{
		LocalBackupItem newItem = new LocalBackupItem(this, allocateID(), parentDir.getHandle(), name, operation, rootNum);
		addNewObject(newItem);
		parentDir.add(newItem);
		return newItem;
	}
	
	private LocalBackupItemDirectory newItemDirectory(LocalBackupItemDirectory parentDir, String name, int operation, int rootNum)
	{
		LocalBackupItemDirectory newItem = new LocalBackupItemDirectory(this, allocateID(), parentDir.getHandle(), name, operation, rootNum);
		addNewObject(newItem);
		parentDir.add(newItem);
		return newItem;
	}
	
	/**
	 * Creates the root directory item for rootNum (and empty roots for any lower numbers not set
	 * yet, since roots are numbered from 0 up).
	 */
	private LocalBackupItemDirectory createRoot(int rootNum, boolean absolute) throws IOException
	{
		for (int curRootNum = inventory.getNumRoots(); curRootNum < rootNum; curRootNum++)
			createRootItem(curRootNum, absolute);
		return createRootItem(rootNum, absolute);
	}
	
	private LocalBackupItemDirectory createRootItem(int rootNum, boolean absolute) throws IOException
	{
		LocalBackupItemDirectory newRoot = new LocalBackupItemDirectory(this, allocateID(), null, "", BackupItem.kNoOperation, rootNum);
		addNewObject(newRoot);
		inventory.setRoot(rootNum, ((Long)newRoot.getIDObject()).longValue());
		inventory.setAbsolute(rootNum, absolute);
		return newRoot;
	}
	
	public CachableObjectIF handleMiss(Object key)
	{
		synchronized(cacheLock)
		{
			purgeClearedItems();
			CachableObjectIF returnItem = dirtyItems.get(key);
			if (returnItem == null)
			{
				ItemReference liveReference = liveItems.get(key);
				if (liveReference != null)
					returnItem = liveReference.get();
			}
			if (returnItem != null)
			{
				cacheHits++;
			}
			else
			{
				cacheMisses++;
				returnItem = inventory.handleMiss(key);
				if (returnItem == null)
					return null;
				liveItems.put(key, new ItemReference(returnItem, clearedItems));
			}
			recentItems.put(key, returnItem);
			return returnItem;
		}
	}

	public void handleBulkMiss(HashMap retrievedObjects, Object[] keys)
	{
		for (int curKeyNum = 0; curKeyNum < keys.length; curKeyNum++)
		{
			if (keys[curKeyNum] != null)
				retrievedObjects.put(keys[curKeyNum], handleMiss(keys[curKeyNum]));
		}
	}

	/**
	 * Writes the item to the inventory now, in place of any copy held here (this is how items
	 * read from an inventory file are put in).
	 */
	public void storeObject(CachableObjectIF storeObject)
	{
		Object key = storeObject.getIDObject();
		synchronized(cacheLock)
		{
			dirtyItems.remove(key);
			recentItems.remove(key);
			liveItems.remove(key);
			if (((Long)key).longValue() >= nextID)
				nextID = ((Long)key).longValue() + 1;
		}
		inventory.storeObject(storeObject);
	}
	
	private void addNewObject(CachableObjectIF newObject)
	{
		synchronized(cacheLock)
		{
			liveItems.put(newObject.getIDObject(), new ItemReference(newObject, clearedItems));
			recentItems.put(newObject.getIDObject(), newObject);
			dirtyItems.put(newObject.getIDObject(), newObject);
		}
	}
	
	/**
	 * Called by an item that changed; it is kept in memory until written back.
	 */
	void objectDirty(CachableObjectIF dirtyObject)
	{
		synchronized(cacheLock)
		{
			dirtyItems.put(dirtyObject.getIDObject(), dirtyObject);
		}
	}
	
	/**
	 * Called by LocalBackupItem.finished: the item is written back if it changed and need not be
	 * held any longer.
	 */
	void itemFinished(LocalBackupItem finishedItem)
	{
		boolean wasDirty;
		synchronized(cacheLock)
		{
			wasDirty = dirtyItems.remove(finishedItem.getIDObject()) != null;
			recentItems.remove(finishedItem.getIDObject());
		}
		if (wasDirty)
			inventory.storeObject(finishedItem);
	}
	
	private void checkDirtyItems()
	{
		boolean needFlush;
		synchronized(cacheLock)
		{
			needFlush = dirtyItems.size() > kMaxDirtyItems;
		}
		if (needFlush)
			flush();
	}
	
	/**
	 * Writes every changed item back to the inventory.
	 */
	public void flush()
	{
		ArrayList<CachableObjectIF> storeItems;
		synchronized(cacheLock)
		{
			storeItems = new ArrayList<CachableObjectIF>(dirtyItems.values());
			dirtyItems.clear();
		}
		for (Iterator<CachableObjectIF> storeIterator = storeItems.iterator(); storeIterator.hasNext();)
			inventory.storeObject(storeIterator.next());
	}
	
	public void close() throws IOException
	{
		flush();
		inventory.close();
	}
	
	public long getCacheHits()
	{
		return cacheHits;
	}
	
	public long getCacheMisses()
	{
		return cacheMisses;
	}
	
	private void purgeClearedItems()
	{
		ItemReference clearedReference;
		while ((clearedReference = (ItemReference)clearedItems.poll()) != null)
		{
			if (liveItems.get(clearedReference.key) == clearedReference)
				liveItems.remove(clearedReference.key);
		}
	}
	
	private static class ItemReference extends WeakReference<CachableObjectIF>
	{
		Object key;
		
		ItemReference(CachableObjectIF item, ReferenceQueue<CachableObjectIF> queue)
		{
			super(item, queue);
			key = item.getIDObject();
		}
	}
}
