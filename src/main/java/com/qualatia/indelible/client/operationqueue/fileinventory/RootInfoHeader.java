/*
 * Encodes and decodes a 4-byte header carrying the number of roots, using BitTwiddle at offset 0.
 * The byte constructor accepts exactly 4 bytes and throws on any other length.
 */
package com.qualatia.indelible.client.operationqueue.fileinventory;

import com.qualatia.util.BitTwiddle;

public class RootInfoHeader
{
	public static final int kNumRootsOffset = 0;  // Defines the number of roots
	public static final int kNumRootLength = 4;   // Number of bytes in number of roots - 32 bits;
	public static final int kRecordSize = kNumRootLength;
	
	private int numRoots;
	
	/**
	 * No range check is made on the count, so a negative value is stored and written as given.
	 */
	public RootInfoHeader(int numRoots)
	{
		this.numRoots = numRoots;
	}
	
	public RootInfoHeader(byte [] headerBytes)
	{
		if (headerBytes.length != kRecordSize)
			throw new IllegalArgumentException("Called with "+headerBytes.length+"bytes,  expecting "+kRecordSize);
		
		numRoots = BitTwiddle.javaByteArrayToInt(headerBytes, kNumRootsOffset);
	}
	
	public byte [] toByteArray()
	{
		byte [] returnBytes = new byte[kRecordSize];
		BitTwiddle.intToJavaByteArray(numRoots, returnBytes, kNumRootsOffset);
		return returnBytes;
	}

	public int getNumRoots()
	{
		return numRoots;
	}
}
