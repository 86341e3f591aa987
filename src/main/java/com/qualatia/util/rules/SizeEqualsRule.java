package com.qualatia.util.rules;

/**
 * Matches files whose length, in whole KB, is the given number.
 */
public class SizeEqualsRule extends SizeRule
{
	private static final long serialVersionUID = 1L;

	public SizeEqualsRule(long sizeKB)
	{
		super(sizeKB);
	}

	protected boolean matchesLength(long length)
	{
		return length / 1024 == sizeKB;
	}

	public String toString()
	{
		return "Size is "+sizeKB+" KB";
	}
}
