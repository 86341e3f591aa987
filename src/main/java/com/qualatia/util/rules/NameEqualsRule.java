/*
 * Quotes the text so the whole name must equal it exactly, compared against the last path
 * component through NameRule's matching.
 */
package com.qualatia.util.rules;

import java.util.regex.Pattern;

/**
 * Matches files whose name is the given text (no wildcards).
 */
public class NameEqualsRule extends NameRule
{
	private static final long serialVersionUID = 1L;

	public NameEqualsRule(String matchString, boolean caseSensitive)
	{
		super(matchString, caseSensitive);
	}

	/**
	 * Passing false for matchDirectories keeps directories from matching even when their name
	 * equals the text.
	 */
	public NameEqualsRule(String matchString, boolean caseSensitive, boolean matchDirectories)
	{
		super(matchString, caseSensitive, matchDirectories);
	}

	protected boolean matchesFullPath()
	{
		return false;
	}

	protected String getRegex()
	{
		return Pattern.quote(matchString);
	}

	public String toString()
	{
		return "Name is \""+matchString+"\"";
	}
}
