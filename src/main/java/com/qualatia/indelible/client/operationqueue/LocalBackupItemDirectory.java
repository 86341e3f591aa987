/*
 * Models one directory in the backup inventory. Its children are kept as a name-sorted map from
 * child name to cache handle, so a child object is loaded through the object cache only when
 * getChild resolves its handle. Adding or removing a child marks the directory dirty. New children
 * are created through the owning InventoryManager. Path strings and FilePath values are built by
 * recursing up through parent directories until the root is reached.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.objectcache.CachableObjectHandle;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class LocalBackupItemDirectory extends LocalBackupItem implements BackupItemDirectory
{
    /**
     * Maps each child name to its CachableObjectHandle. The TreeMap keeps keys sorted, so
     * iterator(), getEntries() and list() all give children in name order. A second add with the
     * same name replaces the earlier handle.
     */
    TreeMap longDir = new TreeMap();
    /**
     * Read once when the class loads and used by getPathName, while getFilePath appends
     * File.separator instead.
     */
    static String pathSeparator = SystemInfo.getSystemInfo().getSeparator();
    public static final int kSwitchOverSize = 30;
    
    public LocalBackupItemDirectory(InventoryManager inParentTable, long id, CachableObjectHandle inParent, String inName, int inOperation, int inRootNum)
    {
    	super(inParentTable, id, inParent, inName, inOperation, inRootNum);
        init();
    }

    private void init()
    {
    }

    synchronized void add(LocalBackupItem newChild)
    {
        // Keeps only the handle and the name, then marks the directory dirty; the handle-based
        // overload below does not call setDirty itself.
        add(newChild.getHandle(), newChild.getName());
        setDirty();
    }

    synchronized void add(CachableObjectHandle childHandle, String childName)
    {
        
        longDir.put(childName, childHandle);
    }
    
	public BackupItem createChild(String childName, int inOperation) throws IOException
	{
		// Hands this directory and its root number to the InventoryManager, so the new item
		// belongs to the same root.
		return ((InventoryManager)parentTable).createItem(this, childName, inOperation, rootNum);
	}

	public BackupItemDirectory createChildDirectory(String childName, int inOperation) throws IOException
	{
		return ((InventoryManager)parentTable).createItemDirectory(this, childName, inOperation, rootNum);
	}
	
	public synchronized FileLike getChild(String childName)
	{
		LocalBackupItem returnItem = null;
		// An unknown name gives null; for a known name the handle fetches the object through the
		// cache.
		CachableObjectHandle curHandle = (CachableObjectHandle) longDir.get(childName);
		if (curHandle != null)
			returnItem = (LocalBackupItem) curHandle.getCachableObject();
		return returnItem;
	}
	
	public FileLike getChild(FilePath childPath) throws IOException {
		FileLike curFile = this;
		// Walks one component at a time, e.g. a/b/c calls getChild("a"), then getChild("b") on
		// that result, then getChild("c"); the first missing component returns null, and a path
		// with no components returns this directory.
		for(int curComponentNum = 0; curComponentNum < childPath.getNumComponents(); curComponentNum++) {
			curFile = curFile.getChild(childPath.getComponent(curComponentNum));
			if (curFile == null)
				return null;
		}
		return curFile;
	}

	public void getPathName(StringBuffer path)
    {
        getPathName(path, false);
    }
    
    public void getPathName(StringBuffer path, boolean isInternal)
    {
        // A directory with no parent, or whose parent ID is 0, is the root: it appends its name
        // and a separator and stops the recursion. Example: for root r, child a, grandchild b,
        // calling this on b appends "r" and a separator, then "a" and a separator (isInternal is
        // true), then "b" with none.
        if (parentHandle == null || ((Long) parentHandle.getObjectID()).longValue() == 0)
        {
            path.append(name);
            path.append(pathSeparator);
            return;
        }
        else
        {
            ((LocalBackupItemDirectory)getParent()).getPathName(path, true);
            path.append(name);
            if (isInternal)
                path.append(pathSeparator);
        }
    }
    
    
	public FilePath getFilePath()
	{
		// Computed once and cached in path; later calls return the same FilePath.
		if (path == null)
		{
			LocalBackupItemDirectory parentDir;
			
			if (parentHandle != null && (parentDir = (LocalBackupItemDirectory)getParent()) != null)
			{
				path = parentDir.getFilePath().getChild(name);
			}
			else
			{
				// For a root the inventory flags as absolute, the separator is appended to the
				// name field itself before the path is built.
				if (((InventoryManager)parentTable).isAbsolute(rootNum))
					name = name + File.separator;
				path = FilePath.getFilePath(name);
			}	
		}
		return path;
	}
	
	public Iterator iterator()
	{
		return longDir.entrySet().iterator();
	}

	public synchronized void removeChild(String removeChildName)
	{
		// Removing a name that isn't present changes nothing and leaves the directory clean.
		if (!longDir.containsKey(removeChildName))
			return;
		longDir.remove(removeChildName);
        setDirty();
	}
	
	public int getNumAttachedChildren()
	{
		return longDir.size();
	}

	public boolean isDirectory()
	{
		return true;
	}

	public boolean isFile()
	{
		return false;
	}

	public String[] list() throws IOException
	{
		String[] returnNames = new String[longDir.size()];
		returnNames = (String[])longDir.keySet().toArray(returnNames);
		return returnNames;
	}
	
	protected Set getEntries()
	{
        return longDir.entrySet();
	}
}
