package com.qualatia.util;

/**
 * One flag of a BitMask.
 */
public interface BitMaskAttr
{
	public int getAttrBitMask();
}
