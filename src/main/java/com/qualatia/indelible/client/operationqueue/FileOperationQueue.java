package com.qualatia.indelible.client.operationqueue;

import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.io.Serializable;

/**
 * Root numbers passed to addFile, addDirectory, getRoot and getItemByPath are zero-based.
 * FileCopyQueue always uses root 0, and FileSynchronizationQueue uses 0 for the primary root and 1
 * for the secondary.
 */
public interface FileOperationQueue extends FileOperationQueueReader
{
    /**
     * Open the file operation queue
     */
    public void open() throws IOException;
    
    /**
     * Wait for the queue to become unpaused
     * @param pauser
     * @throws AbortedException if queue does not unpause before pauser aborted
     */
    public void waitForStart(PauserControlleeIF pauser) throws AbortedException;
    
    /**
     * Get the next FileOperation on the queue
     */
    public BackupItem getNext(PauserControlleeIF pauser) throws AbortedException, IOException;
    /**
     * Peek ahead into the queue
     * @param howMany - how far to seek ahead
     * @return - BackupItem found at the howMany location
     */
    public BackupItem peekForward(long howMany) throws IOException;
    /**
     * Flag that the queue is finished
     */
    public void setFinished();
    /**
     * Return the directory or file for this queue
     * @param rootNum - zero indexed root
     * 
     * In kSyncMode, the first root is the primary root and the second root is the secondary root.
     */
    public BackupItemDirectory getRoot(int rootNum);
    /**
     * How many roots does this queue have?
     */
    public int getNumRoots();
    /**
     * Get all the roots for the file queue
     */
    public BackupItemDirectory []getRoots();
    /**
     * How many objects are currently queued?
     */
    public int getNumQueuedObjects();
    /**
     * Add a file to the queue
     */
    public boolean addFile(int rootNum, FilePath relativePath, int operation) throws IOException;
    /**
     * Add a directory to the queue
     */
    public boolean addDirectory(int rootNum, FilePath relativePath, int operation) throws IOException;
    
    /**
     * The stall and start marks combine. With stallMark 10 and startMark 20, items are handed out
     * only once 30 are queued, and a paused queue stalls when 10 or fewer remain.
     */
    public void waitForQueueUnstall(PauserControlleeIF unpauser) throws AbortedException;

    /**
     * rootNum selects which root the normalized path is resolved under. The three flags control
     * symlink following and whether missing entries are created.
     */
    public BackupItem getItemByPath(int rootNum, FilePath normalizedPath,
    								boolean followFinalSymlink, boolean followIntermediateSymlinks, boolean create) throws IOException;
    /**
     * Have we finished writing to the queue?
     */
    public boolean isFinished();

    /**
     * When paused, will stall when the items yet to be processed in
     * the queue is equal to or smaller than stallMark
     */
    public int getStallMark();

    /**
     * Sets the stall mark for the queue
     */
    public void setStallMark(int stallMark);

    /**
     * Queue will not get items out until the queue has
     * startMark + stallMark items
     */
    public int getStartMark();

    /**
     * Set the start mark for the queue.  This must be >= the stall mark
     * @param startMark
     */
    public void setStartMark(int startMark);
    
    public ObjectID getOID();
    
    public User getOwner();
    
    public void setOwner(User owner);
    
    public long getCacheHits();
    public long getCacheMisses();
    public long getTotalObjectsAdded();
    /**
     * Retrieve a property by name 
     */
    public abstract Serializable getProperty(String getPropertyName);

    /**
     * Add a property to this FileOperation
     */
    public abstract void setProperty(String propertyName, Serializable newProperty);

    /**
     * Removes a property by name 
     */
    public abstract void removeProperty(String removePropertyName);

    public abstract String[] listPropertyNames();
    
    public boolean isOpen();
    
    public void close() throws IOException;
}
