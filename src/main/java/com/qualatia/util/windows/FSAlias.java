/*
 * Holds an alias as raw bytes that are parsed from a hex string or copied in and can be rendered
 * back to hex. Equality and hashing depend only on the byte contents, so two aliases built from
 * the same hex compare equal. The no-argument constructor leaves the bytes null, which callers see
 * as an empty array or an empty hex string.
 */
package com.qualatia.util.windows;

import com.qualatia.util.BitTwiddle;

import java.io.Serializable;
import java.util.Arrays;

public class FSAlias implements Serializable{

	static final long serialVersionUID = 20828897174392033L;
	private byte [] aliasBytes;
	
	public FSAlias()
	{
		
	}
	
	public FSAlias(String aliasHexString)
	{
		// Each byte needs two hex digits, so an odd length is rejected before allocating.
		if ((aliasHexString.length() & 0x01) != 0)
			throw new IllegalArgumentException("Hex string must have even number of characters");
		aliasBytes = new byte[aliasHexString.length() / 2];
		int curCharNum = 0;
		int curByteNum = 0;
		while(curCharNum < aliasHexString.length())
		{
			String parseString = aliasHexString.substring(curCharNum, curCharNum + 2);
			// Integer.parseInt accepts either case, so "0aFF" yields {0x0A, (byte)0xFF}, and a
			// non-hex pair throws NumberFormatException.
			aliasBytes[curByteNum] = (byte)Integer.parseInt(parseString, 16);
			curCharNum+=2;
			curByteNum++;
		}
	}
	
	/**
	 * 
	 * @return a copy of the byte array containing the alias
	 */
	public byte [] getBytes()
	{
		byte returnBytes [];
		if (aliasBytes != null)
		{
			returnBytes = new byte[aliasBytes.length];
			System.arraycopy(aliasBytes, 0, returnBytes, 0, aliasBytes.length);
		}
		else
			returnBytes = new byte[0];

		return returnBytes;
	}
	
	void setBytes(byte [] inBytes)
	{
		aliasBytes = new byte[inBytes.length];
		System.arraycopy(inBytes, 0, aliasBytes, 0, inBytes.length);
	}
	
	public String getHexString()
	{
		if (aliasBytes == null)
			return "";
		StringBuffer returnBuf = new StringBuffer(aliasBytes.length * 2);
		for(int curByteNum = 0; curByteNum < aliasBytes.length; curByteNum++)
		{
			returnBuf.append(BitTwiddle.toHexString(aliasBytes[curByteNum], 2));
		}
		return returnBuf.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FSAlias)
		{
			FSAlias checkAlias = (FSAlias)obj;
			// Arrays.equals treats two null arrays as equal but null and empty as different.
			return Arrays.equals(checkAlias.aliasBytes, aliasBytes);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int returnHashCode = 0;
		int byteOffset = 0;
		if (aliasBytes == null)
			return returnHashCode;
		for (int curByteNum = 0; curByteNum < aliasBytes.length; curByteNum++)
		{
			// Bytes are sign-extended before shifting into positions 0, 8, 16 and 24 in turn, so
			// {1, 2} gives 1 ^ (2 << 8) = 0x201.
			returnHashCode ^= ((int)aliasBytes[curByteNum]) << (byteOffset * 8);
			byteOffset++;
			if (byteOffset > 3)
				byteOffset = 0;
		}
		return returnHashCode;
	}

}
