/*
 * Holds one event's arguments: their positions in a raw byte buffer are found when the record is
 * read, and each is decoded only when first asked for. initFromBuffer must run first. It records
 * each argument's type, offset and length. getArgument then turns those bytes into a String,
 * Integer, Long or MacOSXDeviceNum and caches the result. Subclasses fix the event type and name
 * the argument index that holds the path, which getPath decodes and caches.
 */
package com.qualatia.util.macos.macosx.fsevents.tiger;

import com.qualatia.util.BitTwiddle;
import com.qualatia.util.FilePath;
import com.qualatia.util.macos.macosx.MacOSXDeviceNum;
import com.qualatia.util.macos.macosx.fsevents.MacOSXFSEvent;

import java.io.UnsupportedEncodingException;

/**
 * MacOSXTigerFSEvent contains generic functionality for MacOSX FSEvents.
 * Arguments are located when the event is read and decoded lazily.
 */

public abstract class MacOSXTigerFSEvent extends MacOSXFSEvent
{
	/**
	 * numArguments counts the located records and is also the next slot that addArgument writes.
	 */
	private int totalLength, numArguments;
	/**
	 * The caller's array is referenced, and later decoding reads it.
	 */
	private byte [] sourceBuffer;
	private int sourceBufferOffset;
    private int[] argType, argOffset, argLength;
    private Object [] arguments;
	
	public MacOSXTigerFSEvent(int eventType, int pid)
	{
		super(eventType, pid);
	    this.numArguments = 0;
	    // There are twelve slots, which a rename event fills with indexes 0 to 11.
	    arguments = new Object[12];
	}

	/**
	 * Parses records made of a 2-byte type, a 2-byte length and that many data bytes, stopping at
	 * the end marker or the buffer's end, and returns the offset just past the marker. For
	 * example, at offset 8 a record of type 2 and length 6 has its data at 12 to 17, and the next
	 * record starts at 18.
	 */
	protected int initFromBuffer(byte[] buffer, int startOffset)
	{
		int curOffset = startOffset;
		sourceBuffer = buffer;
		sourceBufferOffset = startOffset;
		argType = new int[12];
	    argOffset = new int[12];
	    argLength = new int[12];
	    numArguments = 0;
	    while(curOffset < buffer.length)
	    {
        	// Masking to 16 bits keeps the value unsigned, so it can equal 0xB33F.
        	int curArgType = BitTwiddle.nativeByteArrayToShort(buffer, curOffset) & 0xFFFF;
        	curOffset += 2;
        	if (curArgType == 0xB33F)	// Hard-coded value indicates end of event
        		break;
        	
        	int curArgLength = BitTwiddle.nativeByteArrayToShort(buffer, curOffset) & 0xFFFF;
        	curOffset += 2;
			
			int curArgOffset = curOffset;
			curOffset += curArgLength;		// Length is length of data so offset must always be incremented
			
			// More than twelve records overflow these arrays and throw
			// ArrayIndexOutOfBoundsException.
			argType[numArguments] = curArgType;
			argLength[numArguments] = curArgLength;
			argOffset[numArguments] = curArgOffset;
			numArguments ++;
	    }
		return curOffset;
	}
	
	void addArgument(Object newArgument)
	{
		arguments[numArguments++] = newArgument;
	}
	
	protected Object getArgument(int argumentNum)
	{
		// Only non-null results are cached, so unknown types such as 6 yield null and are examined
		// again on each call. A record must first have been located by initFromBuffer.
		if (arguments[argumentNum] != null)
			return arguments[argumentNum];
		int curArgOffset = argOffset[argumentNum];
		int curArgLength = argLength[argumentNum];
    	Object returnObj = null;
		switch(argType[argumentNum])
		{
        case 1:	// String
    		try
    		{
    			returnObj = (new String(sourceBuffer, curArgOffset, curArgLength - 1, "UTF-8"));	// Don't read the \0
        	}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
        	break;
        case 2:	// Path
    		try
    		{
    			returnObj = (new String(sourceBuffer, curArgOffset, curArgLength - 1, "UTF-8"));	// Don't read the \0
        	}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
        	break;
        case 3:	// Path 2
    		try
    		{
    			returnObj = (new String(sourceBuffer, curArgOffset, curArgLength - 1, "UTF-8"));	// Don't read the \0
        	}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
        	break;
        case 4:	// Vnode
    		returnObj = new Integer(BitTwiddle.nativeByteArrayToInt(sourceBuffer, curArgOffset));
        	break;
        case 5:	// File ID
    		returnObj = new Long(BitTwiddle.nativeByteArrayToLong(sourceBuffer, curArgOffset));
        	break;
        case 7:	// Int signed
    		returnObj = new Integer(BitTwiddle.nativeByteArrayToInt(sourceBuffer, curArgOffset));
        	break;
        case 8:	// Mode
    		returnObj = new Integer(BitTwiddle.nativeByteArrayToInt(sourceBuffer, curArgOffset));
        	break;
        case 9:	// Device
    		MacOSXDeviceNum deviceArg = new MacOSXDeviceNum(BitTwiddle.nativeByteArrayToInt(sourceBuffer, curArgOffset));
    		returnObj = deviceArg;
        	break;
        case 10:	// UID
    		returnObj = new Integer(BitTwiddle.nativeByteArrayToInt(sourceBuffer, curArgOffset));
        	break;
        case 11:	// GID
    		returnObj = new Integer(BitTwiddle.nativeByteArrayToInt(sourceBuffer, curArgOffset));
        	break;
		}
		arguments[argumentNum] = returnObj;
		return returnObj;
	}
	
	/**
	 * For informational purposes, convert to string
	 */
	public String toString()
	{
		StringBuffer returnBuffer = new StringBuffer();
		
		returnBuffer.append("MacOSXFSEvent arguments:");
		for (int curArgNum = 0; curArgNum < numArguments; curArgNum++)
		{
			// Decoding every argument here also fills the cache.
			returnBuffer.append(getArgument(curArgNum)+"\n");
		}
		
		return returnBuffer.toString();
	}
	
	public FilePath getPath()
	{
		if (cachedFilePath == null)
		{
			int pathArgumentNum = getPathArgumentNum();
			// A negative index means the event has no path, so no argument is decoded.
			if (pathArgumentNum >= 0)
				cachedFilePath = FilePath.getFilePath((String)getArgument(pathArgumentNum));
		}
		return cachedFilePath;
	}
	
	protected abstract int getPathArgumentNum();
}
