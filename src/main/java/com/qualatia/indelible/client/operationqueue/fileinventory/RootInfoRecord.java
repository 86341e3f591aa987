/*
 * Converts a root entry to and from a fixed 1280-byte record; the entry is an ID, an absolute flag
 * and a UTF-8 info string. The header fields fill bytes 0-10, and the info text starts at byte 256
 * and may use up to 1024 bytes. toByteArray leaves the bytes between them at zero. setInfo keeps
 * the string and its UTF-8 bytes together and enforces the length limit, both at construction and
 * on later edits.
 */
package com.qualatia.indelible.client.operationqueue.fileinventory;

import com.qualatia.util.BitTwiddle;
import com.qualatia.util.exceptions.CorruptedFileException;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class RootInfoRecord
{
	public static final int kMaxRootInfoLength = 1024;
	public static final int kRootIDOffset = 0;
	public static final int kRootIDLength = 8;
	public static final int kAbsoluteRootOffset = kRootIDOffset + kRootIDLength;	// Is this root absolute?  0 = no, 1 = yes
	public static final int kAbsoluteRootLength = 1;
	public static final int kInfoLengthOffset = kAbsoluteRootOffset + kAbsoluteRootLength; // Length of the "info"
	public static final int kInfoLengthLength = 2;
	/**
	 * kRecordSize is 256 + 1024 = 1280, whatever the info length.
	 */
	public static final int kInfoOffset = 256; // Info is stored in a fixed length record
	public static final int kRecordSize = kInfoOffset + kMaxRootInfoLength;
	
	private long rootID;
	private boolean absolute;
	private String info;
	private byte [] infoBytes;
	public RootInfoRecord(long rootID, boolean absolute, String info)
	{
		this.rootID = rootID;
		this.absolute = absolute;
		setInfo(info);
	}
	
	public RootInfoRecord(byte [] rootRecordBytes) throws CorruptedFileException
	{
		if (rootRecordBytes.length != kRecordSize)
			throw new IllegalArgumentException("Called with "+rootRecordBytes.length+"bytes,  expecting "+kRecordSize);
		rootID = BitTwiddle.javaByteArrayToLong(rootRecordBytes, kRootIDOffset);
		// Any nonzero byte reads as absolute, though toByteArray writes only 1 or leaves 0.
		if (rootRecordBytes[kAbsoluteRootOffset] == 0)
			absolute = false;
		else
			absolute = true;
		int infoLength = BitTwiddle.javaByteArrayToShort(rootRecordBytes, kInfoLengthOffset);
		// A negative length or one over 1024 cannot come from a valid record, so
		// CorruptedFileException is thrown here instead of an array error during the copy.
		if (infoLength < 0 || infoLength > kMaxRootInfoLength)
			throw new CorruptedFileException("info length of "+infoLength+" is invalid, file is corrupt");
		infoBytes = new byte[infoLength];
		System.arraycopy(rootRecordBytes, kInfoOffset, infoBytes, 0, infoBytes.length);
		try
		{
			info = new String(infoBytes, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new InternalError("Couldn't get UTF-8 encoding");
		}

	}
	
	public byte [] toByteArray()
	{
		byte [] returnBytes = new byte[kRecordSize];
		BitTwiddle.longToJavaByteArray(rootID, returnBytes, kRootIDOffset);
		// The new array is zeroed, so a false flag is left as 0.
		if (absolute)
			returnBytes[kAbsoluteRootOffset] = 1;
		// The cast to short loses nothing, because setInfo caps the length at 1024.
		BitTwiddle.shortToJavaByteArray((short)infoBytes.length, returnBytes, kInfoLengthOffset);
		System.arraycopy(infoBytes, 0, returnBytes, kInfoOffset, infoBytes.length);
		
		return returnBytes;
	}

	public boolean isAbsolute()
	{
		return absolute;
	}

	public String getInfo()
	{
		return info;
	}

	public long getRootID()
	{
		return rootID;
	}

	public void setAbsolute(boolean absolute)
	{
		this.absolute = absolute;
	}

	public void setInfo(String info)
	{
		this.info = info;
		try
		{
			infoBytes = info.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			throw new InternalError("Couldn't get UTF-8 encoding");
		}
		// Exactly 1024 bytes is allowed, matching the decoder's bound; the limit counts bytes, so
		// 400 three-byte characters (1200 bytes) are rejected.
		if (infoBytes.length > kMaxRootInfoLength)
			throw new IllegalArgumentException("Info length of "+infoBytes.length+" UTF-8 chars exceeds max length of "+
					kMaxRootInfoLength);
	}
}
