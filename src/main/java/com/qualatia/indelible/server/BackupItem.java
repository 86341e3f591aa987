/*
 * A node in a tree of backup items, holding its parent directory, name, size, an operation code, a
 * root number and an optional source file. getPathName builds the full path by having the parent
 * write its path into a shared buffer and then appending this item's name. The operation code and
 * root number are stored as bytes, and getRootNum widens the root number back without sign
 * extension.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.ClientFile;

public class BackupItem
{
	protected BackupItemDirectory parent;
	protected String name;
	protected long size;
	protected byte operation;	// 0 = none, 1 = copy, 2 = delete, 3 = conflict
	protected byte rootNum;
    protected ClientFile source;
	public static final int kNoOperation = 0;
	public static final int kCopyOperation = 1;
	public static final int kDeleteOperation = 2;
	public static final int kConflictOperation = 3;
	
	public BackupItem(BackupItemDirectory inParent, String inName, ClientFile inSource, long inSize, int inOperation, int inRootNum)
	{
		init(inParent, inName, inSource, inSize, inOperation, inRootNum);
	}
	
	public BackupItem(BackupItemDirectory inParent, String inName, long inSize, int inOperation, int inRootNum)
	{
		// Items built this way have no source file, so getSource returns null.
		init(inParent, inName, null, inSize, inOperation, inRootNum);
	}
	
	private void init(BackupItemDirectory inParent, String inName, ClientFile inSource, long inSize, int inOperation, int inRootNum)
	{
		parent = inParent;
		name = new String(inName);
		size = inSize;
		if (operation < 0 || operation > 3)
			throw new IllegalArgumentException("Max value for operation is 3");
		operation = (byte)inOperation;
		// Accepts 0 through 255 inclusive; values from 128 up are stored as negative bytes.
		if (inRootNum < 0 || inRootNum > 255)
			throw new IllegalArgumentException("Root must be >0 and <= 255");
		rootNum = (byte)inRootNum;
        source = inSource;
	}
	public long getSize()
	{
		return size;
	}

	public String getName()
	{
		return name;
	}

	public BackupItemDirectory getParent()
	{
		return parent;
	}
	
	public String getPathName()
	{
		StringBuffer path = new StringBuffer();
		getPathName(path);
		return path.toString();
	}
	
	/**
	 * The parent's path goes in first, so names come out root first; an item with no parent throws
	 * InternalError rather than returning a partial path.
	 */
	public void getPathName(StringBuffer path)
	{
		if (parent != null)
		{
			parent.getPathName(path, true);
			path.append(name);
		}
		else
		{
			throw new InternalError("No parent for file");
		}
	}

	public int getOperation()
	{
		return operation;
	}

    /**
     * @return the rootNum
     */
    public int getRootNum()
    {
        // The mask undoes the sign of the stored byte, e.g. 200 is stored as -56 and returned as
        // 200.
        return rootNum & 0xff;
    }

    /**
     * @return the source
     */
    public ClientFile getSource()
    {
        return source;
    }
}
