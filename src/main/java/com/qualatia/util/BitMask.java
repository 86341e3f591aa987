package com.qualatia.util;

/**
 * A set of BitMaskAttr flags held as an int mask.
 */
public class BitMask<T extends BitMaskAttr>
{
	private int bitMask;

	public BitMask(T [] setAttrs)
	{
		for (int curAttrNum = 0; curAttrNum < setAttrs.length; curAttrNum++)
			bitMask |= setAttrs[curAttrNum].getAttrBitMask();
	}

	public boolean isSet(T checkAttr)
	{
		return (bitMask & checkAttr.getAttrBitMask()) == checkAttr.getAttrBitMask();
	}

	public int getBitMask()
	{
		return bitMask;
	}
}
