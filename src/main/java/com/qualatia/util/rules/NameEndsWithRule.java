package com.qualatia.util.rules;

import java.util.regex.Pattern;

/**
 * Matches files whose name ends with the given text (no wildcards).
 */
public class NameEndsWithRule extends NameRule
{
	private static final long serialVersionUID = 1L;

	public NameEndsWithRule(String matchString, boolean caseSensitive)
	{
		super(matchString, caseSensitive);
	}

	protected boolean matchesFullPath()
	{
		return false;
	}

	protected String getRegex()
	{
		return ".*"+Pattern.quote(matchString);
	}

	public String toString()
	{
		return "Name ends with \""+matchString+"\"";
	}
}
