/*
 * Holds one 32-bit count of defined properties and converts it to and from a 4-byte record through
 * BitTwiddle; the byte constructor accepts exactly 4 bytes.
 */
package com.qualatia.indelible.client.operationqueue.fileinventory;

import com.qualatia.util.BitTwiddle;

public class PropertyDefinitionHeader
{

	public static final int kNumDefinedPropertiesOffset = 0;
	public static final int kkNumDefinedPropertiesLength = 4;
	public static final int kRecordSize = kkNumDefinedPropertiesLength;
	private int numDefinedProperties;
	
	public PropertyDefinitionHeader(int numDefinedProperties)
	{
		this.numDefinedProperties = numDefinedProperties;
	}
	
	public PropertyDefinitionHeader(byte [] recordBytes)
	{
		if (recordBytes.length != kRecordSize)
			throw new IllegalArgumentException("Called with "+recordBytes.length+"bytes,  expecting "+kRecordSize);
		// Offset 0 here equals kNumDefinedPropertiesOffset, so a change to that constant must also
		// be made here and in toByteArray.
		numDefinedProperties = BitTwiddle.javaByteArrayToInt(recordBytes, 0);
	}
	
	public byte [] toByteArray()
	{
		byte [] returnBytes = new byte[kRecordSize];
		
		BitTwiddle.intToJavaByteArray(numDefinedProperties, returnBytes, 0);
		return returnBytes;
	}
	
	public int getNumDefinedProperties()
	{
		return numDefinedProperties;
	}
}
