/*
 * Encodes and decodes a 20-byte header made of an owner ID, a long named as a link to the next
 * variable info record, and a 32-bit allocation size. Decoding and encoding go through BitTwiddle
 * at the same offsets, so the two sides agree on where each field lies.
 */
package com.qualatia.indelible.client.operationqueue.fileinventory;

import com.qualatia.util.BitTwiddle;

public class VarInfoRecordHeader
{
	/**
	 * Layout: owner ID at bytes 0-7, next-record value at 8-15 and size at 16-19, so kRecordSize
	 * is 16 + 4 = 20.
	 */
	public static final int kOwnerIDOffset = 0;	// Record owner
	public static final int kOwnerLength = 8;
	public static final int kNextOffset = 8;  // Pointer to the next variable info record
	public static final int kNextLength = 8;
	public static final int kSizeOffset = 16; // Size of this allocation
	public static final int kSizeLength = 4;    
	public static final int kRecordSize = kSizeOffset + kSizeLength;
	private long ownerID;
	private long nextRecord;
	private int size;
	
	public VarInfoRecordHeader(long ownerID, long nextRecord, int size)
	{
		this.ownerID = ownerID;
		this.nextRecord = nextRecord;
		this.size = size;
	}
	
	public VarInfoRecordHeader(byte [] recordBytes)
	{
		// A wrong length throws instead of decoding partial fields.
		if (recordBytes.length != kRecordSize)
			throw new IllegalArgumentException("Got "+recordBytes.length+", expected "+kRecordSize+" bytes");
		ownerID = BitTwiddle.javaByteArrayToLong(recordBytes, kOwnerIDOffset);
		nextRecord = BitTwiddle.javaByteArrayToLong(recordBytes, kNextOffset);
		size = BitTwiddle.javaByteArrayToInt(recordBytes, kSizeOffset);
	}
	
	public byte [] toByteArray()
	{
		byte [] returnBytes = new byte[kRecordSize];
		BitTwiddle.longToJavaByteArray(ownerID, returnBytes, kOwnerIDOffset);
		BitTwiddle.longToJavaByteArray(nextRecord, returnBytes, kNextOffset);
		BitTwiddle.intToJavaByteArray(size, returnBytes, kSizeOffset);
		return returnBytes;
	}

	public long getNextRecord()
	{
		return nextRecord;
	}

	public long getOwnerID()
	{
		return ownerID;
	}

	public int getSize()
	{
		return size;
	}
}
