/*
 * Keeps a FIFO of long IDs in a random-access file, each stored as an 8-byte entry at its index
 * times eight. Read and write offsets count entries, not bytes: adds write at the write offset,
 * while pops and peeks read from the read offset. The open file and open flag are transient, so
 * open must be called after construction or deserialization before any queue access.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.indelible.client.objectstorage.SimpleIndelibleObject;
import com.qualatia.util.FilePath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;

public class FileQueue extends SimpleIndelibleObject implements Queue
{
	private static final long serialVersionUID = -8014947524622909597L;
	private FilePath queueFilePath;
    private boolean temporary;
    private transient boolean open;
    protected transient RandomAccessFile queueRAFile;
    private static final long kQueueEntrySize = 8;

    protected long queueReadOffset;
    protected long queueWriteOffset;
    public FileQueue(FilePath queueFilePath, boolean temporary) throws IOException
    {
        this.queueFilePath = queueFilePath;
        this.temporary = temporary;
    }
	private void readObject(
			ObjectInputStream in) throws IOException,ClassNotFoundException
	{
		in.defaultReadObject();
	}

    public void open() throws FileNotFoundException, IOException
    {
		queueRAFile = new RandomAccessFile(new File(queueFilePath.getPath()), "rw");
		queueReadOffset = 0;	// TODO - if we ever make this persistent, we'll need to check for the end of file mark and set the read offset appropriately
		// Existing entries are kept: a 24-byte file gives a write offset of 3, so the next add
		// lands at byte 24, and since the read offset resets to 0 those three entries are popped
		// again.
		queueWriteOffset = (int) (queueRAFile.length() / kQueueEntrySize);
        open = true;

    }
    
    /**
     * Add a long to the end of the queue
     * @param addObject
     * @throws IOException
     */
    
    public synchronized void addItemToQueue(Long addObject) throws IOException
    {
        if (open)
        {
            queueRAFile.seek(queueWriteOffset * kQueueEntrySize);
            queueRAFile.writeLong(addObject);
            queueWriteOffset++;
        }
        else
            throw new IOException("Not open");
    }
    
    public synchronized long getQueueSize()
    {
    	// Number of entries added but not yet popped; for example, write offset 5 and read offset
    	// 2 give 3.
    	return queueWriteOffset - queueReadOffset;
    }
    
    public Long popQueue() throws IOException
    {
        if (open)
        {
            // Reads the entry at the read offset and advances by one; unlike peekQueue it does not
            // compare against the write offset.
            Long popID = readQueueItem(queueReadOffset);
            queueReadOffset++;
            return popID;
        }
        else
            throw new IOException("Not open");
    }
    
    private Long readQueueItem(long itemToRead) throws IOException
	{
		if (open)
        {
            queueRAFile.seek(itemToRead * kQueueEntrySize);
            long popID = queueRAFile.readLong();
            return new Long(popID);
        }
        else
            throw new IOException("Not open");
	}

    public boolean isTemporary()
    {
        return temporary;
    }

    public FilePath getQueueFilePath()
    {
        return queueFilePath;
    }

	public Long peekQueue(long howMany) throws IOException 
	{
		if (open)
        {
			// howMany 0 is the next entry to pop; with read offset 2 and write offset 5, howMany 2
			// reads index 4 and howMany 3 returns null.
			if (queueReadOffset + howMany < queueWriteOffset)
			{
				return readQueueItem(queueReadOffset + howMany);
			}
			return null;
        }
        else
            throw new IOException("Not open");
	}
	
	public boolean isOpen()
	{
		return open;
	}
	public void close() throws IOException
	{
		if (open)
		{
			open = false;
			queueRAFile.close();
		}
	}

}
