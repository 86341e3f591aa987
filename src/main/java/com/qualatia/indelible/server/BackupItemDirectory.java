package com.qualatia.indelible.server;

import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The BackupItemDirectory extends BackupItem to include the methods that deal with directories.
 * 
 */
public class BackupItemDirectory extends BackupItem
{
    /**
     * Directories hold up to this many children in a Vector. Adding one more moves all of them
     * into a TreeMap keyed by name.
     */
    public static final int kSwitchOverSize = 30;
    Vector                  shortDir;
    TreeMap                 longDir;
	/**
	 * Read once when the class loads and shared by every path this class builds.
	 */
	static String			pathSeparator = SystemInfo.getSystemInfo().getSeparator();	// Separator between path components
    
    // The following values are maintained when file objects that are descendants of this 
    // directory are added/removed.  Note that these can be expensive.  We could do on-the-fly
    // calculation if internal memory usage is an issue here, but it should be OK
    
    int                     children;
    int                     ancestors;
    int                     numChildFiles;
    int                     numChildDirectories;
    int                     numAncestorFiles;
    int                     numAncestorDirectories;
    int						objectsToBackup;
    int						ancestorObjectsToBackup;
    long					childrenSize;
    long					ancestorSize;
    long					ancestorBackupSize;
    
    /**
     * Constructs a new BackupItemDirectory. 
     * @param inParent		The parent directory
     * @param inName		The name of the item being backed up
     * @param inOperation	The operation being done
     */
	public BackupItemDirectory(BackupItemDirectory inParent, String inName, int inOperation, int inRootNum) {
		// The directory's own size is passed as 0; the sizes of its contents are tracked in the
		// counters below.
		super(inParent, inName, 0, inOperation, inRootNum);
		init();
	}

    /**
     * Constructs a new BackupItemDirectory. 
     * @param inParent	The parent directory
     * @param inName	The name of the item being backed up
     * @param inSource	The original file that is supposed to get backed up
     * @param inOperation	The operation to perform
     */
	public BackupItemDirectory(BackupItemDirectory inParent, String inName, ClientFile inSource, int inOperation, int inRootNum) {
		super(inParent, inName, inSource, 0, inOperation, inRootNum);
		init();
	}

	private void init()
	{
        // Every directory starts with a Vector; longDir is created only when the switch-over
        // happens.
        shortDir = new Vector();
        longDir = null;
        numAncestorDirectories = 0;
        numAncestorFiles = 0;
        numChildDirectories = 0;
        numChildFiles = 0;
        ancestors = 0;
        children = 0;
        ancestorObjectsToBackup = 0;
        objectsToBackup = 0;
        ancestorBackupSize = 0;
        ancestorSize = 0;
        childrenSize = 0;
	}
	
	synchronized void add(BackupItem newChild)
	{
	    
        if (shortDir != null)
        {
            // OK, we have a short directory.  Is there room for one more?
            if (shortDir.size() < kSwitchOverSize)
            {
                shortDir.add(newChild);
            }
            else
            {
                // We need to switch over.  There isn't enough room.  First move the existing items into a tree map
       
                longDir = new TreeMap();
                for (int curItemNum = 0; curItemNum < shortDir.size(); curItemNum++)
                {
                    BackupItem curItem = (BackupItem)shortDir.get(curItemNum);
                    longDir.put(curItem.getName(), curItem);
                }
                shortDir = null;
            }
        }
        if (longDir != null)
        {
            // Also handles the child that triggered the switch. In the TreeMap, a duplicate name
            // replaces the earlier entry, while the Vector keeps both.
            longDir.put(newChild.getName(), newChild);
        }
        // Counters are updated even when a duplicate name replaced an entry.
        updateCounters(newChild, false);
	}
	
		/**
	 * updateCounters recurses up the tree to make sure that the ancestorXXX and childXXX values are consistent.
     * @param start the start location to update from
	 * @param remove true if the item is being removed, false otherwise
	 */
	void updateCounters(BackupItem start, boolean remove)
	{
		// The direct parent gets the children* counts; the parent and every directory above it get
		// the ancestor* counts. Adding a 100-byte file under C, inside B, inside A, gives
		// C.children +1 and A, B and C each ancestorSize +100.
		BackupItemDirectory curItem = start.getParent();
		// Only items with a non-zero operation count toward the objects and bytes to back up.
		boolean doBackup = start.operation != 0;
		boolean isDir = start instanceof BackupItemDirectory;
		long size = start.getSize();
		int amountChange = 1;
		
		if (remove)
		{
			amountChange = -1;
			
			size = -size;
		}
		if (curItem != null)
		{
			curItem.children += amountChange;
			curItem.childrenSize += size;
			if (isDir)
				curItem.numChildDirectories += amountChange;
			else
				curItem.numChildFiles += amountChange;
			if (doBackup)
				curItem.objectsToBackup += amountChange;
			// Walk up through all of the ancestors
			while(curItem != null)
			{
				curItem.ancestors += amountChange;
				curItem.ancestorSize += size;
				if (isDir)
					curItem.numAncestorDirectories += amountChange;
				else
					curItem.numAncestorFiles += amountChange;
				if (doBackup)
				{
					curItem.ancestorObjectsToBackup += amountChange;
					curItem.ancestorBackupSize += size;
				}
				curItem = curItem.getParent();
			}
		}
	}
	
	public BackupItem createChild(String childName, ClientFile sourceFile, long size, int inOperation)
	{
		BackupItem returnItem = new BackupItem(this, childName, sourceFile, size, inOperation, rootNum);
		add(returnItem);
		return returnItem;
	}

	public BackupItemDirectory createChildDirectory(String childName, int inOperation)
	{
		BackupItemDirectory returnItem = new BackupItemDirectory(this, childName, inOperation, rootNum);
		add(returnItem);
		return returnItem;
	}

	/**
	 * In Vector mode this is a linear scan that returns the first matching name; in TreeMap mode
	 * it is a lookup by name.
	 */
	public synchronized BackupItem getChild(String childName)
	{
		BackupItem returnItem = null;
        if (shortDir != null)
        {
            for (int curItemNum = 0; curItemNum < shortDir.size(); curItemNum++)
            {
                BackupItem curItem = (BackupItem)shortDir.get(curItemNum);
                if (childName.equals(curItem.getName()))
                {
                	returnItem = curItem;
                	break;
                }
            }
        }
        else
        	returnItem = (BackupItem)longDir.get(childName);
		return returnItem;
	}
	
    /**
     *  Puts this backup item's full pathname into a buffer
     */
    public void getPathName(StringBuffer path)
    {
    	getPathName(path, false);
    }
    
    /**
     * Gets the pathname and puts it into a buffer.  If the isInternal flag is set, the returned object
     * is a directory in the path and should return with the "/" separator. If isInternal is not set, the item returned
     * is a file -- this prevents double "/" at the end of directories.
     */
	public void getPathName(StringBuffer path, boolean isInternal) 
	{
		// With root "vol", directory "a" and child "b" and separator "/", this gives "vol/a/b".
		// Only directories above the requested item add a trailing separator.
		if (parent != null)
        {
			parent.getPathName(path, true);
			path.append(name);
 			if (isInternal)
				path.append(pathSeparator);
        }
		else
		{
			path.append(name);
            // The root always ends with a separator, even when it is the item requested.
            path.append(pathSeparator);     // Add the root path separator
		}
	}
	
	/**
	 * Returns a copy. Children come in insertion order in Vector mode and in name order in TreeMap
	 * mode.
	 */
	public synchronized BackupItem[] getChildren()
	{
		BackupItem[] returnItems = null;
		if (shortDir != null)
		{
			returnItems = new BackupItem[shortDir.size()];
			returnItems = (BackupItem[])shortDir.toArray(returnItems);
		}
		else
		{
			Collection entries = longDir.values();
			returnItems = new BackupItem[entries.size()];
			entries.toArray(returnItems);
		}
		return returnItems;
	}
    
	/**
	 * Returns an iterator that iterates across all of the directory objects.
	 */
	public Iterator iterator()
	{
		if (shortDir != null)
		{
			return shortDir.iterator();
		}
		return longDir.values().iterator();
	}
    public int getNumChildFiles() {
        return numChildFiles;
    }
	/**
	 * @return Returns the numAncestorFiles.
	 */
	public int getNumAncestorFiles() {
		return numAncestorFiles;
	}
	/**
	 * @return Returns the numChildDirectories.
	 */
	public int getNumChildDirectories() {
		return numChildDirectories;
	}
	/**
	 * @return Returns the numAncestorDirectories.
	 */
	public int getNumAncestorDirectories() {
		return numAncestorDirectories;
	}
    
    /**
     * @return Returns the numObjects that need to be backed up under this directory recursively.
     */
    public int getNumAncestorObjectsToBackup() {
        return ancestorObjectsToBackup;
    }
    
    public long getChildrenSize()
    {
    	return childrenSize;
    }
    
    public long getAncestorSize()
    {
    	return ancestorSize;
    }
    
    public long getAncestorBackupSize()
    {
    	return ancestorBackupSize;
    }
    
    /**
     * Removes the child and updates the counters
     *
     */
    public synchronized void removeChild(BackupItem childToRemove)
    {
    	// Uses the child's current size and operation; for the counters to balance, these must
    	// match the values it had when it was added.
    	updateCounters(childToRemove, true);
        if (shortDir != null)
        {
            shortDir.remove(childToRemove);
        }
        else
        {
            longDir.remove(childToRemove.getName());
        }
    }

	public int getNumAttachedChildren() {
		if (shortDir != null)
			return shortDir.size();
		else
			return longDir.size();
	}
}
