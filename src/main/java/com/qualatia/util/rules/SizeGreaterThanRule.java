package com.qualatia.util.rules;

/**
 * Matches files larger than the given number of KB.
 */
public class SizeGreaterThanRule extends SizeRule
{
	private static final long serialVersionUID = 1L;

	public SizeGreaterThanRule(long sizeKB)
	{
		super(sizeKB);
	}

	protected boolean matchesLength(long length)
	{
		return length > sizeKB * 1024;
	}

	public String toString()
	{
		return "Size is greater than "+sizeKB+" KB";
	}
}
