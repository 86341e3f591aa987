/*
 * Defines a queued backup entry: a file-like item with an ID, a parent directory, the root it
 * belongs to, an operation code and named serializable properties. The XML handlers in this
 * package write these fields and read them back.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.io.Serializable;

public interface BackupItem extends FileLike
{
    /**
     * Operation codes kept by setOperation and written as the operation field; the queue wrappers
     * pass copy, delete or conflict.
     */
    public static final int kNoOperation = 0;
    public static final int kCopyOperation = 1;
    public static final int kDeleteOperation = 2;
    public static final int kConflictOperation = 3;
    
    public Object getIDObject();
    public BackupItemDirectory getParent();
    public int getOperation();
    public void setOperation(int operation);
    public int getRootNum();
    /**
     * The item's path within its inventory root.
     */
    public FilePath getBackupPartialPath();
    public void finished();
    /**
     * Add a property to this FileOperation
     */
    public abstract void setProperty(String propertyKey, Serializable newProperty) throws IOException;
    
    /**
     * Retrieve a property by name 
     */
		public abstract Serializable getProperty(String getPropertyName) throws IOException;

    public abstract String[] getPropertyNames() throws IOException;

}
