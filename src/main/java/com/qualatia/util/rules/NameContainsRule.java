/*
 * Turns the text into a quoted regex with any characters allowed before and after it, and NameRule
 * tests that against the name alone.
 */
package com.qualatia.util.rules;

import java.util.regex.Pattern;

/**
 * Matches files whose name contains the given text (no wildcards).
 */
public class NameContainsRule extends NameRule
{
	private static final long serialVersionUID = 1L;

	public NameContainsRule(String matchString, boolean caseSensitive)
	{
		super(matchString, caseSensitive);
	}

	protected boolean matchesFullPath()
	{
		return false;
	}

	protected String getRegex()
	{
		// Quoting makes "a*b" match only names holding those three characters in a row.
		return ".*"+Pattern.quote(matchString)+".*";
	}

	public String toString()
	{
		return "Name contains \""+matchString+"\"";
	}
}
