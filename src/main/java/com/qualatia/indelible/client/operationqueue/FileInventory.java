/*
 * Stores backup items for one inventory in five random-access files inside a single backing
 * directory. Item ID n has a fixed-size record at a computed position in the item file. Names and
 * child lists live in chained variable-length segments in one file, and serialized properties live
 * in chains in another. A root table and a property definition table complete the set. open() must
 * run first: it creates the directory and files, loads the root table into memory and rebuilds the
 * property lookups, and most other methods refuse to work until it has. storeObject encodes an
 * item into bytes, writes its chains and then its fixed record; handleMiss reads the record,
 * follows the chains and rebuilds the item.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.objectstorage.SimpleIndelibleObject;
import com.qualatia.indelible.client.operationqueue.fileinventory.ItemInfoRecord;
import com.qualatia.indelible.client.operationqueue.fileinventory.PropertyDefinitionHeader;
import com.qualatia.indelible.client.operationqueue.fileinventory.PropertyDefinitionRecord;
import com.qualatia.indelible.client.operationqueue.fileinventory.PropertyRecordHeader;
import com.qualatia.indelible.client.operationqueue.fileinventory.RootInfoHeader;
import com.qualatia.indelible.client.operationqueue.fileinventory.RootInfoRecord;
import com.qualatia.indelible.client.operationqueue.fileinventory.VarInfoRecordHeader;
import com.qualatia.util.BitTwiddle;
import com.qualatia.util.FilePath;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.objectcache.CachableObjectHandle;
import com.qualatia.util.objectcache.CachableObjectIF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class FileInventory extends SimpleIndelibleObject implements Inventory
{
	private static final long serialVersionUID = -2435175677767714644L;
	/**
	 * The root file begins with a 4-byte header holding the root count, which setRoot rewrites
	 * with writeInt; root records follow it.
	 */
	private final static int kRootInfoHeaderSize = 4;
	/**
	 * Bytes before item record 0 in the item file, so item ID n starts at n *
	 * ItemInfoRecord.kRecordSize + 8.
	 */
	private static final int kHeaderSize = 8;
    /**
     * The file handles are transient and opened only by open(), so a deserialized instance has
     * none until open() is called again.
     */
    protected transient RandomAccessFile itemInfoRAFile;
    protected transient RandomAccessFile varInfoRAFile;
    protected transient RandomAccessFile rootInfoRAFile;	
    protected transient RandomAccessFile propertyDefinitionRAFile;
    protected transient RandomAccessFile propertyInfoRAFile;
    protected transient InventoryManager parent;
    /**
     * Serialized with the object and used by open() to locate the five files.
     */
    protected FilePath backingStorePath;
    /**
     * In-memory copy of the root table indexed by root number; setRoot can leave null slots when
     * it grows the array past several numbers at once.
     */
    protected transient RootInfoRecord[] roots;
    private boolean temporary;
    /**
     * Keyed by name for fast lookups, while propertiesByNumber holds the same entries with
     * position equal to the property number written in each stored property header.
     */
    private transient Hashtable propertyInfo;	// String to PropertyInfo mapping
    private transient ArrayList propertiesByNumber;
    private transient boolean open;
    
    /**
     * The constructor does not open the files; callers must call open() before storing or loading
     * items.
     */
    public FileInventory(FilePath backingStorePath, boolean temporary) throws IOException, CorruptedFileException
    {
        this.backingStorePath = backingStorePath;
        this.temporary = temporary;
        init();
        setLogger();
    }
    
    /**
     * Hook run by both the constructor and readObject; it does nothing here.
     */
    protected void init() throws IOException, CorruptedFileException
    {
    }
    
    public void open() throws IOException, CorruptedFileException
    {
    	// Calling open() again on an open inventory has no effect.
    	if (open)
    		return;
        File backingStoreDir = new File(backingStorePath.getPath());
        if (backingStoreDir.exists() && !backingStoreDir.isDirectory())
            throw new IOException(backingStorePath + " is not a directory");
        // The mkdir result is not checked; if the directory still does not exist, creating the
        // files below throws.
        backingStoreDir.mkdir();

        File itemInfoFile = new File(backingStoreDir, "itemInfo");
        File dirInfoFile = new File(backingStoreDir, "varInfo");
        File rootInfoFile = new File(backingStoreDir, "rootInfo");
        File propertyDefinitionFile = new File(backingStoreDir, "propertyDefinitions");
        File propertyInfoFile = new File(backingStoreDir, "propertyInfo");
        // The item file and the var file point into each other, so exactly one of them existing is
        // rejected, while both missing means a fresh store.
        if (itemInfoFile.exists() != dirInfoFile.exists())
        {
            if (itemInfoFile.exists())
                throw new IOException(itemInfoFile + " exists, but "+dirInfoFile+" does not");
            else
                throw new IOException(dirInfoFile + " exists, but "+itemInfoFile+" does not");
        }
        try
        {
        // Mode "rw" creates any missing file with zero length, which the length checks below treat
        // as empty tables.
        itemInfoRAFile = new RandomAccessFile(itemInfoFile, "rw");
        varInfoRAFile = new RandomAccessFile(dirInfoFile, "rw");
        rootInfoRAFile = new RandomAccessFile(rootInfoFile, "rw");
        propertyDefinitionRAFile = new RandomAccessFile(propertyDefinitionFile, "rw");
        propertyInfoRAFile = new RandomAccessFile(propertyInfoFile, "rw");
        
        // An empty root file means no roots; otherwise the header gives the count and each record
        // is read from its fixed offset.
        if (rootInfoRAFile.length() > 0)
        {
        	rootInfoRAFile.seek(0);
        	byte rootInfoHeaderBytes[] = new byte[kRootInfoHeaderSize];
        	rootInfoRAFile.readFully(rootInfoHeaderBytes);
        	RootInfoHeader rih = new RootInfoHeader(rootInfoHeaderBytes);
        	int numRoots = rih.getNumRoots();
			roots = new RootInfoRecord[numRoots];
        	for (int curRootNum = 0; curRootNum < numRoots; curRootNum++)
        	{
        		RootInfoRecord curRecord = readRootRecord(curRootNum);
        		roots[curRootNum] = curRecord;
        	}
        }
        else
        {
        	roots = new RootInfoRecord[0];
        }
        propertyInfo = new Hashtable();
        propertiesByNumber = new ArrayList();
        // Definitions are read in order straight after the header, so the position in
        // propertiesByNumber matches the number each property was given when added.
        if (propertyDefinitionRAFile.length() > 0)
        {
        	propertyDefinitionRAFile.seek(0);
        	byte propertyDefinitionHeaderBytes[] = new byte[PropertyDefinitionHeader.kRecordSize];
        	propertyDefinitionRAFile.readFully(propertyDefinitionHeaderBytes);
        	PropertyDefinitionHeader pdh = new PropertyDefinitionHeader(propertyDefinitionHeaderBytes);
        	int numDefinedProperties = pdh.getNumDefinedProperties();
        	for (int curPropertyDefNum = 0; curPropertyDefNum < numDefinedProperties; curPropertyDefNum++)
        	{
        		byte [] propertyDefinitionRecordBytes = new byte[PropertyDefinitionRecord.kRecordSize];
        		propertyDefinitionRAFile.readFully(propertyDefinitionRecordBytes);
        		PropertyDefinitionRecord propertyDefinitionRecord = new PropertyDefinitionRecord(propertyDefinitionRecordBytes);
        		Class propertyClass = null, serializeHandlerClass = null, parseHandlerClass = null;
        		try
				{
					// A class name that cannot be loaded fails the whole open as corruption, and
					// the finally block then closes the files.
					propertyClass = Class.forName(propertyDefinitionRecord.getPropertyClassName());
				} catch (ClassNotFoundException e)
				{
					throw new CorruptedFileException("Couldn't get property class named "+propertyDefinitionRecord.getPropertyClassName());
				}
        		try
        		{
        			serializeHandlerClass = Class.forName(propertyDefinitionRecord.getSerializeHandlerClassName());
        		} catch (ClassNotFoundException e)
        		{
        			throw new CorruptedFileException("Couldn't get serialize handler class named "+propertyDefinitionRecord.getSerializeHandlerClassName());
        		}
        		try
        		{
        			parseHandlerClass = Class.forName(propertyDefinitionRecord.getParseHandlerClassName());
        		} catch (ClassNotFoundException e)
        		{
        			throw new CorruptedFileException("Couldn't get parse handler class named "+propertyDefinitionRecord.getParseHandlerClassName());
        		}
        		PropertyInfo curPropertyInfo = new PropertyInfo(propertyDefinitionRecord.getPropertyName(), propertyClass, serializeHandlerClass, parseHandlerClass);
        		propertyInfo.put(propertyDefinitionRecord.getPropertyName(), curPropertyInfo);
        		propertiesByNumber.add(curPropertyInfo);
        	}
        }
        // Set only after every step succeeds, so the finally block closes the half-opened files
        // whenever anything threw and the object stays closed and retryable.
        open = true;
        }
        finally
        {
        	if (!open)
        		closeFilesQuietly();
        }
    }
    
    /**
     * Default deserialization leaves the transient handles, tables and open flag empty, so open()
     * is needed again afterwards.
     */
    private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException, CorruptedFileException
    {
        in.defaultReadObject();
        init();
    }
        
    public InventoryManager getParent()
    {
        return parent;
    }

    public void setParent(InventoryManager inParent)
    {
        this.parent = inParent;
    }

	/**
	 * A root number beyond the table or an unset slot yields 0, the value used here for "no root".
	 */
	public synchronized long getRoot(int rootNum) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		if (rootNum < roots.length)
		{
			RootInfoRecord curRecord = roots[rootNum];
			if (curRecord != null)
				return curRecord.getRootID();
		}
		return 0;
	}
	
	private long getRootOffset(int rootNum)
	{
		// int arithmetic: root 2 sits at 2 * RootInfoRecord.kRecordSize + 4, just past the count
		// header.
		return (rootNum * RootInfoRecord.kRecordSize) + kRootInfoHeaderSize;
	}

	/**
	 * The record is written to disk before the array grows. For example, setting root 5 on a table
	 * of length 2 grows it to length 6, leaves slots 2 to 4 null and writes 6 as the new count.
	 * New roots start absolute with empty info.
	 */
	public synchronized void setRoot(int rootNum, long root) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		RootInfoRecord newRecord = new RootInfoRecord(root, true, "");
		writeRootRecord(rootNum, newRecord);
		if (roots.length <= rootNum)
		{
			RootInfoRecord newRoots[] = new RootInfoRecord[rootNum+1];
			System.arraycopy(roots, 0, newRoots, 0, roots.length);
			roots = newRoots;
		}
		roots[rootNum] = newRecord;
		// Overwrite the number of roots with the new number of roots
		rootInfoRAFile.seek(0);
		rootInfoRAFile.writeInt(roots.length);
	}

	public int getNumRoots()
	{
		return roots.length;
	}

	@Override
	public void storeObject(CachableObjectIF storeObject)
	{
		if (!open)
			throw new InternalError("Not open");
		// The cache hands in LocalBackupItem instances whose ID object is a Long; any other type
		// fails the cast.
		LocalBackupItem storeBackupItem = (LocalBackupItem)storeObject;
		long itemID = ((Long)storeBackupItem.getIDObject()).longValue();
        try
		{
			long parentID = 0;
			byte typeOperation = 0;
			byte varInfo[] = null, propertyInfo[] = null;
			// The item is locked only while its fields are copied into byte arrays; the files are
			// then written under the inventory lock, which is taken inside the item lock only for
			// the brief property-number lookup.
			synchronized(storeBackupItem)
			{
	            if (storeBackupItem.parentHandle != null)
	            {
	                parentID = ((Long)storeBackupItem.parentHandle.getObjectID()).longValue();
	            }
	            typeOperation = storeBackupItem.operation; 
	            // Bit 0x40 of the stored operation byte marks a directory, and handleMiss strips
	            // it again, so operation codes themselves must not use that bit.
	            boolean isDirectory = storeBackupItem instanceof LocalBackupItemDirectory;
	            if (isDirectory)
	            	typeOperation |= 0x40;
				varInfo = getVarData(storeBackupItem, isDirectory);
				propertyInfo = getPropertyData(storeBackupItem);				
			}
			synchronized(this)
			{
				// Once the variable info is stored, we have an offset that we can write
                itemInfoRAFile.seek(calculateItemInfoOffset(itemID));
                // Both writes reuse the item's previous chains and update its offset and size
                // fields. The item record is written last, so it only ever points at chains that
                // are already complete.
                long varInfoOffset = writeVarData(storeBackupItem, varInfo);
                long propertiesOffset = writePropertyData(storeBackupItem, propertyInfo);
                ItemInfoRecord outputRecord = new ItemInfoRecord(itemID, parentID, typeOperation, storeBackupItem.rootNum, varInfoOffset, propertiesOffset);
                // For example, item ID 3 is written at 3 * ItemInfoRecord.kRecordSize + 8.
                long recordOffset = calculateItemInfoOffset(itemID);
                itemInfoRAFile.seek(recordOffset);
                itemInfoRAFile.write(outputRecord.toByteArray());
			}
		} catch (IOException e)
		{
			// IO failures reach the caller as InternalError, as this override declares no checked
			// exceptions.
			logger.error(new ErrorLogMessage("Caught IOException storing object"), e);
			throw new InternalError("Couldn't store item "+itemID, e);
		} catch (CorruptedFileException e)
		{
			// Raised when an old chain's owner ID does not match while its space is being reused.
			throw new InternalError("Inventory file corrupted at item "+itemID);
		}
	}

	/**
	 * The layout is one length byte, then the UTF-8 name, then for directories one entry per
	 * child: an 8-byte ID, a length byte and the UTF-8 child name. A file named "ab" becomes 3
	 * bytes: 2, 'a', 'b'.
	 */
	private byte[] getVarData(LocalBackupItem storeBackupItem, boolean isDirectory) throws UnsupportedEncodingException, InternalError
	{
		String itemName = storeBackupItem.getName();
		byte [] nameBytes = itemName.getBytes("UTF-8");
		int varInfoSize = nameBytes.length + 1;	// A length byte
		byte [] interim = null;
		int interimLength = 0;
		if (isDirectory)
		{
			LocalBackupItemDirectory storeDirectory = (LocalBackupItemDirectory)storeBackupItem;
	        // Each child entry takes at most 266 bytes: an 8-byte ID, 1 length byte and up to 255
	        // name bytes.
	        interim = new byte[storeDirectory.getNumAttachedChildren()*266];
	        interimLength = fillInInterimBuffer(interim, storeDirectory);
			varInfoSize += interimLength;
		}
		int offset = 0;
		byte[] varInfo = new byte[varInfoSize];
		// The length must fit in one unsigned byte; handleMiss reads it back with & 0xff, so a
		// length of 200 stored as -56 still reads as 200.
		if (nameBytes.length > 255)
			throw new IllegalArgumentException(itemName + " is more than 255 UTF-8 characters");
		varInfo[0] = (byte)nameBytes.length;
		offset ++;
		System.arraycopy(nameBytes, 0, varInfo, offset, nameBytes.length);
		offset += nameBytes.length;
		if (isDirectory)
		{
			System.arraycopy(interim, 0, varInfo, offset, interimLength);
		}
		return varInfo;
	}
	
	/**
	 * The method makes two passes. The first serializes each property with Java serialization and
	 * totals the sizes plus an 8-byte header for each. The second lays out header and data in name
	 * order. Two properties of 100 and 50 bytes give 166 bytes. No properties give a zero-length
	 * array, which writePropertyData stores as "none".
	 */
	private byte[] getPropertyData(LocalBackupItem storeBackupItem) throws IOException
	{
		String [] propertyNames = storeBackupItem.getPropertyNames();
		if (propertyNames.length == 0)
			return new byte[0];
		ArrayList propertyBytesList = new ArrayList();
		int numBytes = 0;
		for (int curPropertyNameNum = 0; curPropertyNameNum < propertyNames.length; curPropertyNameNum++)
		{
			String curPropertyName = propertyNames[curPropertyNameNum];
			ByteArrayOutputStream curBOStream = new ByteArrayOutputStream();
			ObjectOutputStream curOutStream = new ObjectOutputStream(curBOStream);
			curOutStream.writeObject(storeBackupItem.getProperty(curPropertyName));
			curOutStream.close();
			byte [] curPropertyBytes = curBOStream.toByteArray();
			propertyBytesList.add(curPropertyBytes);
			numBytes += curPropertyBytes.length;
			// The 8 bytes are the PropertyRecordHeader size that extractPropertyInfo skips with
			// offset += 8.
			numBytes += 8;
		}
		byte[] returnBytes = new byte[numBytes];
		int offset = 0;
		for (int curPropertyNameNum = 0; curPropertyNameNum < propertyNames.length; curPropertyNameNum++)
		{
			String curPropertyName = propertyNames[curPropertyNameNum];
			// Each property must have been registered through addPropertyInfo; the stored number
			// is its position in propertiesByNumber.
			int curPropertyNum = getNumForPropertyName(curPropertyName);
			if (curPropertyNum < 0)
				throw new InternalError("Property "+curPropertyName+" not defined");
			byte [] curPropertyBytes = (byte[])propertyBytesList.get(curPropertyNameNum);
			PropertyRecordHeader curHeader = new PropertyRecordHeader(curPropertyNum, curPropertyBytes.length);
			byte [] headerBytes = curHeader.toByteArray();
			System.arraycopy(headerBytes, 0, returnBytes, offset, headerBytes.length);
			offset+=headerBytes.length;
			System.arraycopy(curPropertyBytes, 0, returnBytes, offset, curPropertyBytes.length);
			offset+=curPropertyBytes.length;
		}
		return returnBytes;
	}
	
	/**
	 * Linear search whose index is the property number; returns -1 for names never added.
	 */
	private synchronized int getNumForPropertyName(String propertyName)
	{
		for (int curPropertyNum = 0; curPropertyNum < propertiesByNumber.size(); curPropertyNum++)
		{
			PropertyInfo curPropertyInfo = (PropertyInfo)propertiesByNumber.get(curPropertyNum);
			if (curPropertyInfo.getPropertyName().equals(propertyName))
				return curPropertyNum;
		}
		return -1;
	}

	/**
	 * Writes child entries in the directory iterator's order, with the map key as the name and the
	 * value as the handle. It returns the bytes actually used, which is usually less than the
	 * buffer size.
	 */
	private int fillInInterimBuffer(byte[] interim, LocalBackupItemDirectory storeDirectory) throws InternalError, UnsupportedEncodingException
	{
		int offset = 0;
		Iterator childrenIterator = storeDirectory.iterator();
		while (childrenIterator.hasNext())
		{
			Map.Entry curEntry = (Map.Entry)childrenIterator.next();
			CachableObjectHandle curHandle = (CachableObjectHandle)curEntry.getValue();
		    long curChildID = ((Long)curHandle.getObjectID()).longValue();
		    if (offset + 8 > interim.length)
		    	throw new InternalError("She's gonna blow!");
		    BitTwiddle.longToJavaByteArray(curChildID, interim, offset);
		    offset += 8;
		    String childName = (String)curEntry.getKey();
		    byte [] childNameBytes = childName.getBytes("UTF-8");
		    int childNameLen = childNameBytes.length;
		    interim[offset] = (byte)childNameLen;
		    offset++;
		    try
		    {
		    	System.arraycopy(childNameBytes, 0, interim, offset, childNameBytes.length);
		    }
		    catch (ArrayIndexOutOfBoundsException e)
		    {
		    	e.printStackTrace();
		    }
		    offset+=childNameBytes.length;
		}
		int interimLength = offset;
		return interimLength;
	}

	 /**
	  * long arithmetic, so large item IDs do not overflow the offset.
	  */
	 private long calculateItemInfoOffset(long itemID)
	 {
		 return (ItemInfoRecord.kRecordSize * itemID) + kHeaderSize;    
	 }

	/**
	 * The old offset and size come from the item's previous load or store, so its chain space is
	 * reused. The new location is then recorded on the item for the next store.
	 */
	long writeVarData(LocalBackupItem ownerItem, byte[] varInfo) throws IOException, CorruptedFileException
	{
		if (!open)
			throw new IOException("Not open");
		long ownerID = ((Long)ownerItem.getIDObject()).longValue();
		long oldVarInfoSize = ownerItem.varInfoSize;
		long oldVarInfoOffset = ownerItem.varInfoOffset;
		long firstOffset = writeVarInfo(varInfoRAFile, ownerID, oldVarInfoSize, oldVarInfoOffset, varInfo);
		ownerItem.varInfoOffset = firstOffset;
		ownerItem.varInfoSize = varInfo.length;
		return firstOffset;
	}
	
	/**
	 * Empty or null data writes nothing and records offset -1 with size 0, which handleMiss reads
	 * as "no properties".
	 */
	long writePropertyData(LocalBackupItem ownerItem, byte[] propertyData) throws IOException, CorruptedFileException
	{
		long firstOffset;
		int size;
		if (propertyData == null || propertyData.length == 0)
		{
			firstOffset = -1;
			size = 0;
		}
		else
		{
			long ownerID = ((Long)ownerItem.getIDObject()).longValue();
			long oldPropertyInfoSize = ownerItem.propertyInfoSize;
			long oldPropertyInfoOffset = ownerItem.propertyInfoOffset;
			firstOffset = writeVarInfo(propertyInfoRAFile, ownerID, oldPropertyInfoSize, oldPropertyInfoOffset, propertyData);
			size = propertyData.length;
		}
		ownerItem.propertyInfoOffset = firstOffset;
		ownerItem.propertyInfoSize = size;
		return firstOffset;
	}

	/**
	 * A chain is a series of segments, each a header (owner ID, next offset, size) followed by its
	 * data; next offset 0 ends the chain. Old segments are filled first, and any remainder goes
	 * into one new segment appended at the end of the file. The method returns the chain's first
	 * offset, or -1 when there was nothing to reuse and no data.
	 */
	private long writeVarInfo(RandomAccessFile varFile, long ownerID, long oldVarInfoSize,	long oldVarInfoOffset, byte[] varInfo) throws IOException, CorruptedFileException 
	{
		long firstOffset = -1;
		long lastOffset = 0;
		// Walk the chain of old var info entries, reusing their space first
		boolean reuseVarSpace = oldVarInfoSize > 0; // Determine whether to reuse the space or not
		int bytesRemaining = varInfo.length;
		byte[] varInfoHeader = new byte[VarInfoRecordHeader.kRecordSize];
		VarInfoRecordHeader checkRecord = null;
		int bufOffset = 0;
		if (reuseVarSpace)
		{
			long writeOffset = oldVarInfoOffset;
			firstOffset = writeOffset;
			do
			{
				varFile.seek(writeOffset);
				varFile.readFully(varInfoHeader);
				checkRecord = new VarInfoRecordHeader(varInfoHeader);
				// Each segment carries its owner's ID; a mismatch means the stored offset does not
				// lead to this item's chain.
				if (checkRecord.getOwnerID() != ownerID)
					throw new CorruptedFileException("Record at "+writeOffset+" ownerID "+checkRecord.getOwnerID()+" does not match expected ownerID "+ownerID);
					
				int bytesToWrite = checkRecord.getSize();
				if (bytesToWrite > bytesRemaining)
				{
					bytesToWrite = bytesRemaining;
				}
				varFile.write(varInfo, bufOffset, bytesToWrite);
				bufOffset += bytesToWrite;
				bytesRemaining -= bytesToWrite;
				
				// When the data ends inside or exactly at this segment, its header is rewritten
				// with the used size and next 0, which cuts off any later old segments. For old
				// segments of 10 and 20 bytes and 25 new bytes, the second segment becomes size 15
				// with no successor.
				if (bytesRemaining == 0 && bytesToWrite <= checkRecord.getSize())
				{
					// If the record is now shorter, go back and rewrite the size
					logger.debug("Shortening space for id = "+ownerID);
					VarInfoRecordHeader newRecord = new VarInfoRecordHeader(ownerID, 0, bytesToWrite);
					varFile.seek(writeOffset);
					varFile.write(newRecord.toByteArray());
				}
				lastOffset = writeOffset;
				writeOffset = checkRecord.getNextRecord();
			} while (writeOffset > 0 && bytesRemaining > 0);
		}
		// At this point, we either have no old space to reuse, or we have reused some and have more data to write
		long writeOffset = varFile.length();

		if (reuseVarSpace && bytesRemaining > 0)
		{
			// Update the previous record to the new record, we will concatonate to that
			logger.debug("Adding varinfo for id = "+ownerID);
			// The last reused segment keeps its size but now links to the appended segment. With
			// old segments of 10 and 20 bytes and 40 new bytes, both are filled and the remaining
			// 10 bytes go to a new segment at the end.
			VarInfoRecordHeader updateRecord = new VarInfoRecordHeader(ownerID, writeOffset, checkRecord.getSize());
			varFile.seek(lastOffset);
			varFile.write(updateRecord.toByteArray());
		}
		if (bytesRemaining > 0)
		{

			VarInfoRecordHeader newRecord = new VarInfoRecordHeader(ownerID, 0, bytesRemaining);
			varFile.seek(writeOffset);
			varFile.write(newRecord.toByteArray());		
			varFile.write(varInfo, bufOffset, bytesRemaining);
			// Without reuse, the chain starts at the appended segment.
			if (firstOffset == -1)
				firstOffset = writeOffset;
		}
		logger.debug("w id = "+ownerID+", len = "+varInfo.length+", offset = "+writeOffset);
		return firstOffset;
	}
		
	/**
	 * Follows the chain from offset until a next link of 0, checking the owner on each segment,
	 * and joins the data. A single segment is returned as read, without a copy. The offset must
	 * point at a segment header.
	 */
	byte[] readVarData(RandomAccessFile varFile, long ownerID, long offset) throws IOException, CorruptedFileException
	{
		if (!open)
			throw new IOException("Not open");
		byte[] varInfoHeader = new byte[VarInfoRecordHeader.kRecordSize];
		ArrayList returnDataList = new ArrayList();
		int totalSize = 0;
		do
		{
			varFile.seek(offset);
			varFile.readFully(varInfoHeader);
			VarInfoRecordHeader readRecord = new VarInfoRecordHeader(varInfoHeader);
			if (readRecord.getOwnerID() != ownerID)
				throw new CorruptedFileException("Record at "+offset+" ownerID "+readRecord.getOwnerID()+" does not match expected ownerID "+ownerID);
			byte [] dataSegment = new byte[readRecord.getSize()];
			varFile.readFully(dataSegment);
			logger.debug("r id = "+ownerID+", len = "+readRecord.getSize()+", offset = "+offset);
			returnDataList.add(dataSegment);
			offset = readRecord.getNextRecord();
			totalSize += readRecord.getSize();
		}
		while (offset != 0);
		byte[] returnVarData;
		if (returnDataList.size() == 1)
		{
			returnVarData = (byte[])returnDataList.get(0);
		}
		else
		{
			returnVarData = new byte[totalSize];
			int dataOffset = 0;
			for (int curSegmentNum = 0; curSegmentNum < returnDataList.size(); curSegmentNum++)
			{
				byte [] curSegment = (byte[])returnDataList.get(curSegmentNum);
				System.arraycopy(curSegment, 0, returnVarData, dataOffset, curSegment.length);
				dataOffset += curSegment.length;
			}
		}
		return returnVarData;
	}

	public void removeObject(Object key)
	{
	}

	/**
	 * Rebuilds one item from its fixed record, its var chain and its property chain.
	 */
	public synchronized CachableObjectIF handleMiss(Object key)
	{
		if (!open)
			throw new InternalError("Not open");
		long itemID = ((Long)key).longValue();

		long offset = calculateItemInfoOffset(itemID);
		try
		{
			// An ID whose record would end past the file's end was never stored, so the cache gets
			// null. For ID 5 the file must hold at least 8 + 6 * kRecordSize bytes.
			if (offset + ItemInfoRecord.kRecordSize > itemInfoRAFile.length())
			{
				return null;
			}
			itemInfoRAFile.seek(offset);
			byte [] itemInfoRecordBytes = new byte[ItemInfoRecord.kRecordSize];
			itemInfoRAFile.readFully(itemInfoRecordBytes);
			ItemInfoRecord itemInfoRecord = new ItemInfoRecord(itemInfoRecordBytes);
			boolean isDirectory = (itemInfoRecord.getOperation() & 0x40) != 0;
			byte operation = (byte)(itemInfoRecord.getOperation() & ~0x40);
			// The var data always starts with the name's length byte and the name, which is at
			// least 1 byte as written by getVarData.
			byte [] varInfo = readVarData(varInfoRAFile, itemID, itemInfoRecord.getVariableOffset());
			int nameLength = varInfo[0] & 0xff;
			byte [] nameBytes = new byte[nameLength];
			System.arraycopy(varInfo, 1, nameBytes, 0, nameLength);
			String name = new String(nameBytes, "UTF-8");
			CachableObjectHandle parentHandle = null;
			// Parent ID 0 means the item has no parent handle.
			if (itemInfoRecord.getParentID() != 0)
			{
				parentHandle = new CachableObjectHandle(new Long(itemInfoRecord.getParentID()), parent);
			}
			LocalBackupItem returnItem;
			if (isDirectory)
			{
				LocalBackupItemDirectory returnDirectory = new LocalBackupItemDirectory(parent, itemID, parentHandle, name, operation, itemInfoRecord.getRootNum());
				// Child entries start right after the length byte and the name.
				int vaOffset = 1+nameLength; 	// Skip over the name
				extractChildInfo(varInfo, returnDirectory, vaOffset);
				returnItem = returnDirectory;
			}
			else
			{
				returnItem = new LocalBackupItem(parent, itemID, parentHandle, name, operation, itemInfoRecord.getRootNum());
			}
			// Copying the stored offsets and sizes onto the item lets the next storeObject reuse
			// these chains instead of appending.
			returnItem.varInfoOffset = itemInfoRecord.getVariableOffset();
			returnItem.varInfoSize = varInfo.length;
			returnItem.propertyInfoOffset = itemInfoRecord.getPropertiesOffset();
			// A negative offset (-1 from writePropertyData) means the item has no properties.
			if (itemInfoRecord.getPropertiesOffset() >= 0)
			{
				byte [] propertyInfo = readVarData(propertyInfoRAFile, itemID, itemInfoRecord.getPropertiesOffset());
				extractPropertyInfo(returnItem, propertyInfo);
				returnItem.propertyInfoSize = propertyInfo.length;
			}
			else
				returnItem.propertyInfoSize = 0;
			return returnItem;
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught IO Exception retrieving var data"), e);
			// IO failures are logged and reported to the cache as a miss, while corruption is
			// raised as InternalError.
			return null;
		} catch (CorruptedFileException e)
		{
			throw new InternalError("File is corrupted at item "+itemID);
		}
	}

	/**
	 * Parses child entries of 8-byte ID, length byte and name until the end of the var data. It
	 * checks that each name lies within the array and adds a handle for each child to the
	 * directory.
	 */
	private void extractChildInfo(byte[] varInfo, LocalBackupItemDirectory returnDirectory, int vaOffset) throws InternalError, UnsupportedEncodingException
	{
		while (vaOffset < varInfo.length)
		{
		    long curChildID = BitTwiddle.javaByteArrayToLong(varInfo, vaOffset);
		    vaOffset += 8;
		    int childNameLen = varInfo[vaOffset] & 0xff;
		    vaOffset ++;
		    if (vaOffset + childNameLen > varInfo.length)
		    	throw new InternalError("childNameLen + vaOffset > varInfo.length - inventory file corrupted, curChildID = "+curChildID+", itemID = "+returnDirectory.getIDObject()+", parentID = "+returnDirectory.getParentHandle().getObjectID()+", vaOffset = "+vaOffset+", childNameLen = "+childNameLen+", varInfo.length = "+varInfo.length);
		    byte [] childNameBytes = new byte[childNameLen];
		    System.arraycopy(varInfo, vaOffset, childNameBytes, 0, childNameLen);
		    String childName = new String(childNameBytes, "UTF-8");
		    vaOffset += childNameLen;
		    CachableObjectHandle childHandle = new CachableObjectHandle(new Long(curChildID), parent);
		    returnDirectory.add(childHandle, childName);
		}
	}
	
	/**
	 * Reads consecutive 8-byte headers and serialized objects, and maps each stored property
	 * number back to a name through propertiesByNumber. The definitions must therefore load in the
	 * order their numbers were assigned.
	 */
	private void extractPropertyInfo(LocalBackupItem item, byte [] propertyInfoData) throws IOException
	{
		int offset = 0;
		while (offset < propertyInfoData.length)
		{
			PropertyRecordHeader curRecord = new PropertyRecordHeader(propertyInfoData, offset);
			offset += 8;
			ByteArrayInputStream bais = new ByteArrayInputStream(propertyInfoData, offset, curRecord.getDataSize());
			offset += curRecord.getDataSize();
			ObjectInputStream ois = new ObjectInputStream(bais);
			Serializable propertyObject; 
			try
			{
				propertyObject = (Serializable)ois.readObject();
			} catch (ClassNotFoundException e)
			{
				// A missing class surfaces as IOException, which handleMiss logs and turns into a
				// null result.
				throw new IOException("Class not found");
			}
			String curPropertyName = ((PropertyInfo)propertiesByNumber.get(curRecord.getPropertyNum())).getPropertyName();
			item.setProperty(curPropertyName, propertyObject);
		}
	}

	/**
	 * Null keys are skipped. Each key goes through handleMiss separately, so items that are not
	 * found are put into the map with null values.
	 */
	@Override
	public void handleBulkMiss(HashMap retrievedObjects, Object[] keys)
	{
		for (int curKeyNum = 0; curKeyNum < keys.length; curKeyNum++)
		{
			if (keys[curKeyNum] != null)
				retrievedObjects.put(keys[curKeyNum], handleMiss(keys[curKeyNum]));
		}
	}

	@Override
	public boolean isAbsolute(int rootNum) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		// No bounds check: the root number must already have a record loaded or set through
		// setRoot.
		RootInfoRecord curRecord = roots[rootNum];
		return curRecord.isAbsolute();
	}

	@Override
	public synchronized void setAbsolute(int rootNum, boolean isAbsolute)
			throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		RootInfoRecord curRecord = roots[rootNum];
		curRecord.setAbsolute(isAbsolute);
		// The change is written to disk at once by rewriting the whole root record.
		writeRootRecord(rootNum, curRecord);
	}

	@Override
	public boolean isTemporary()
	{
		return temporary;
	}

	/**
	 * Derives the highest item ID slot from the file length. With record size R and length 8 + 4R,
	 * this gives 3R / R = 3. It returns 0 for an empty file or an IO error.
	 */
	@Override
	public long getLastKey()
	{
		if (!open)
			throw new InternalError("Not open");
		try
		{
			long length = itemInfoRAFile.length();
			if (length == 0)
				return 0;
			long endOffset = length - ItemInfoRecord.kRecordSize - kHeaderSize;
			long lastKey = endOffset/ItemInfoRecord.kRecordSize;
			return lastKey;
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		return 0;
	}

	@Override
	public String getRootInfo(int rootNum) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		RootInfoRecord curRecord = roots[rootNum];
		return curRecord.getInfo();
	}

	@Override
	public synchronized void setRootInfo(int rootNum, String info) throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		RootInfoRecord curRecord = roots[rootNum];
		curRecord.setInfo(info);
		writeRootRecord(rootNum, curRecord);
	}

	/**
	 * Overwrites one record in place; the count header is left alone, since only setRoot changes
	 * the number of roots.
	 */
	private void writeRootRecord(int rootNum, RootInfoRecord recordToWrite) throws IOException
	{
		byte[] rootRecordBytes = recordToWrite.toByteArray();
		long rootOffset = getRootOffset(rootNum);
		rootInfoRAFile.seek(rootOffset);
		rootInfoRAFile.write(rootRecordBytes);
	}
	
	private RootInfoRecord readRootRecord(int rootNum) throws IOException, CorruptedFileException
	{
		long rootOffset = getRootOffset(rootNum);
        rootInfoRAFile.seek(rootOffset);
        byte [] rootRecordBytes = new byte[RootInfoRecord.kRecordSize];   
        rootInfoRAFile.readFully(rootRecordBytes);
        return new RootInfoRecord(rootRecordBytes);
	}

	/**
	 * Used only when open() fails. Null entries are files not yet opened, and close errors are
	 * ignored so the original exception propagates.
	 */
	private void closeFilesQuietly()
	{
		RandomAccessFile[] files = {itemInfoRAFile, varInfoRAFile, rootInfoRAFile, propertyDefinitionRAFile, propertyInfoRAFile};
		for (int curFileNum = 0; curFileNum < files.length; curFileNum++)
		{
			if (files[curFileNum] != null)
			{
				try
				{
					files[curFileNum].close();
				} catch (IOException e)
				{
				}
			}
		}
	}

	@Override
	public void close() throws IOException
	{
		if (open)
		{
			try
			{
				itemInfoRAFile.close();
				varInfoRAFile.close();
				rootInfoRAFile.close();
				propertyDefinitionRAFile.close();
				propertyInfoRAFile.close();
			}
			finally
			{
				// Cleared even if a close throws, so the instance always counts as closed
				// afterwards and open() can be called again.
				open = false;
			}
		}
	}

	/**
	 * The new property number is the current list size. The header count is rewritten, then the
	 * record goes to its fixed slot, and only then is the entry appended so its list position
	 * equals its number.
	 */
	@Override
	public synchronized void addPropertyInfo(PropertyInfo newPropertyInfo)
			throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		propertyInfo.put(newPropertyInfo.getPropertyName(), newPropertyInfo);
		int propertyNum = propertiesByNumber.size();
		PropertyDefinitionHeader header = new PropertyDefinitionHeader(propertyNum + 1);
		byte[] headerRecord = header.toByteArray();
		propertyDefinitionRAFile.seek(0);
		propertyDefinitionRAFile.write(headerRecord);
		
		PropertyDefinitionRecord pdr = new PropertyDefinitionRecord(propertyNum, newPropertyInfo.getPropertyName(), newPropertyInfo.getPropertyClass().getName(), newPropertyInfo.getXmlSerializerClass().getName(), newPropertyInfo.getXmlParserClass().getName());
		propertyDefinitionRAFile.seek(getPropertyDefinitionRecordOffset(propertyNum));
		byte [] pdrBytes = pdr.toByteArray();
		propertyDefinitionRAFile.write(pdrBytes);
		
		propertiesByNumber.add(newPropertyInfo);	
	}

	private long getPropertyDefinitionRecordOffset(int propertyDefinitionNum)
	{
		// For example, definition 2 starts at PropertyDefinitionHeader.kRecordSize + 2 *
		// PropertyDefinitionRecord.kRecordSize.
		return PropertyDefinitionHeader.kRecordSize + (PropertyDefinitionRecord.kRecordSize * propertyDefinitionNum);
	}

	@Override
	public boolean isRegisteredPropertyName(String propertyName)
	{
		return propertyInfo.get(propertyName) != null;
	}

	@Override
	public PropertyInfo[] getPropertyInfo() throws IOException
	{
		if (!open)
			throw new IOException("Not open");
		// The array follows Hashtable order, not property-number order.
		Collection infoSet = propertyInfo.values();
		PropertyInfo[] returnPropertyInfos = new PropertyInfo[infoSet.size()];
		returnPropertyInfos = (PropertyInfo[])infoSet.toArray(returnPropertyInfos);
		return returnPropertyInfos;
	}

	@Override
	public void setProperty(String propertyName, Serializable property)
	{
		if (!open)
			throw new InternalError("Not open");
		// Sets a property on this inventory object itself, then asks the inventory storage to
		// persist it. Failures are logged only, so the in-memory value stays set even if saving
		// fails.
		super.setProperty(propertyName, property);
		try
		{
			ObjectStorage.getInventoryStorage().updateObject(this);
		} catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	public boolean isOpen()
	{
		return open;
	}
}
