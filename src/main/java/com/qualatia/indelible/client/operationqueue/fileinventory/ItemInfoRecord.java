/*
 * Converts one fixed-size 37-byte item entry to and from its in-memory form: an ID, a parent ID, a
 * one-byte operation code, a root number and two long values named as offsets. The byte-array
 * constructor decodes a record, and toByteArray encodes one, both through BitTwiddle at the
 * offsets declared below, so the two use the same layout. No method changes a record after it is
 * built; the getters only read it.
 */
package com.qualatia.indelible.client.operationqueue.fileinventory;

import com.qualatia.util.BitTwiddle;

public class ItemInfoRecord
{

	/**
	 * Fields sit back to back with no padding: ID at bytes 0-7, parent ID 8-15, operation 16, root
	 * number 17-20, variable offset 21-28 and properties offset 29-36.
	 */
	public static final int kIDOffset = 0;
	public static final int kIDLength = 8;
	public static final int kParentIDOffset = 8;
	public static final int kParentIDLength = 8;
	public static final int kOperationOffset = 16;
	public static final int kOperationLength = 1;
	public static final int kRootNumOffset = 17;
	public static final int kRootNumLength = 4;
	public static final int kVariableOffset = 21;
	public static final int kVariableLength = 8;
	public static final int kPropertiesOffset = 29;
	public static final int kPropertiesLength = 8;
	
	/**
	 * 29 plus 8 gives 37, the exact length that both decoding and encoding use.
	 */
	public static final int kRecordSize = 
	kPropertiesOffset + 
	kPropertiesLength;

	private long id;
	private long parentID;
	private byte operation;
	private int rootNum;
	private long variableOffset;
	private long propertiesOffset;
	
	public ItemInfoRecord(long id, long parentID, byte operation, int rootNum, long variableOffset, long propertiesOffset)
	{
		this.id = id;
		this.parentID = parentID;
		this.operation = operation;
		this.rootNum = rootNum;
		this.variableOffset = variableOffset;
		this.propertiesOffset = propertiesOffset;
	}
	
	public ItemInfoRecord(byte [] recordBytes)
	{
		// Any other length is rejected before decoding, so a truncated or oversized read is never
		// parsed into fields.
		if (recordBytes.length != kRecordSize)
			throw new IllegalArgumentException("Called with "+recordBytes.length+"bytes,  expecting "+kRecordSize);
		id = BitTwiddle.javaByteArrayToLong(recordBytes, kIDOffset);
		parentID = BitTwiddle.javaByteArrayToLong(recordBytes, kParentIDOffset);
		operation = recordBytes[kOperationOffset];
		rootNum = BitTwiddle.javaByteArrayToInt(recordBytes, kRootNumOffset);
		variableOffset = BitTwiddle.javaByteArrayToLong(recordBytes, kVariableOffset);
		propertiesOffset = BitTwiddle.javaByteArrayToLong(recordBytes, kPropertiesOffset);
	}
	
	public byte [] toByteArray()
	{
		byte [] returnBytes = new byte[kRecordSize];
		
		BitTwiddle.longToJavaByteArray(id, returnBytes, kIDOffset);
		BitTwiddle.longToJavaByteArray(parentID, returnBytes, kParentIDOffset);
		returnBytes[kOperationOffset] = operation;
		BitTwiddle.intToJavaByteArray(rootNum, returnBytes, kRootNumOffset);
		BitTwiddle.longToJavaByteArray(variableOffset, returnBytes, kVariableOffset);
		BitTwiddle.longToJavaByteArray(propertiesOffset, returnBytes, kPropertiesOffset);
		return returnBytes;
	}

	public long getId()
	{
		return id;
	}

	public byte getOperation()
	{
		return operation;
	}


	public long getParentID()
	{
		return parentID;
	}

	public int getRootNum()
	{
		return rootNum;
	}

	public long getVariableOffset()
	{
		return variableOffset;
	}

	public long getPropertiesOffset() 
	{
		return propertiesOffset;
	}
}
