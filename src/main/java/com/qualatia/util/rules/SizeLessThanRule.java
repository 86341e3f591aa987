package com.qualatia.util.rules;

/**
 * Matches files smaller than the given number of KB.
 */
public class SizeLessThanRule extends SizeRule
{
	private static final long serialVersionUID = 1L;

	public SizeLessThanRule(long sizeKB)
	{
		super(sizeKB);
	}

	protected boolean matchesLength(long length)
	{
		return length < sizeKB * 1024;
	}

	public String toString()
	{
		return "Size is less than "+sizeKB+" KB";
	}
}
