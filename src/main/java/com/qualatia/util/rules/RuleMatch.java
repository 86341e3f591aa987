package com.qualatia.util.rules;

/**
 * The values Rule.matchesRule answers.
 */
public final class RuleMatch
{
	public static final int kNoMatch = 0;
	public static final int kMatch = 1;

	private RuleMatch()
	{
	}
}
