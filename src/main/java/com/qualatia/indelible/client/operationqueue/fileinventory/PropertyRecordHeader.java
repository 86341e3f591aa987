/*
 * Converts an item property's header between its two int fields and 8 bytes: the array constructor
 * reads both ints at the given offset, and toByteArray writes them into a fresh array, in
 * BitTwiddle's byte order.
 */
package com.qualatia.indelible.client.operationqueue.fileinventory;

import com.qualatia.util.BitTwiddle;

/**
 * Fixed 8-byte header written before each serialized property value of an item: property number
 * at 0-3 and size of the serialized value at 4-7.
 */
public class PropertyRecordHeader
{
	public static final int kPropertyNumOffset = 0;
	public static final int kPropertyNumLength = 4;
	public static final int kDataSizeOffset = 4;
	public static final int kDataSizeLength = 4;
	public static final int kRecordSize = kDataSizeOffset + kDataSizeLength;
	private int propertyNum;
	private int dataSize;
	
	public PropertyRecordHeader(int propertyNum, int dataSize)
	{
		this.propertyNum = propertyNum;
		this.dataSize = dataSize;
	}
	
	public PropertyRecordHeader(byte [] recordBytes, int offset)
	{
		// Rejects arrays too short to hold a whole header past offset; a 10-byte array read at
		// offset 4 leaves 6 bytes and fails with "Got 6, expected 8 bytes".
		if (recordBytes.length < offset + kRecordSize)
			throw new IllegalArgumentException("Got "+(recordBytes.length - offset)+", expected "+kRecordSize+" bytes");
		propertyNum = BitTwiddle.javaByteArrayToInt(recordBytes, offset + kPropertyNumOffset);
		dataSize = BitTwiddle.javaByteArrayToInt(recordBytes, offset + kDataSizeOffset);
	}
	
	public byte [] toByteArray()
	{
		byte [] returnBytes = new byte[kRecordSize];
		BitTwiddle.intToJavaByteArray(propertyNum, returnBytes, kPropertyNumOffset);
		BitTwiddle.intToJavaByteArray(dataSize, returnBytes, kDataSizeOffset);
		return returnBytes;
	}

	public int getPropertyNum()
	{
		return propertyNum;
	}

	public int getDataSize()
	{
		return dataSize;
	}
}
