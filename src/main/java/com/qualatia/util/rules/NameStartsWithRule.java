package com.qualatia.util.rules;

import java.util.regex.Pattern;

/**
 * Matches files whose name starts with the given text (no wildcards).
 */
public class NameStartsWithRule extends NameRule
{
	private static final long serialVersionUID = 1L;

	public NameStartsWithRule(String matchString, boolean caseSensitive)
	{
		super(matchString, caseSensitive);
	}

	protected boolean matchesFullPath()
	{
		return false;
	}

	protected String getRegex()
	{
		return Pattern.quote(matchString)+".*";
	}

	public String toString()
	{
		return "Name starts with \""+matchString+"\"";
	}
}
