package com.qualatia.util.rules;

import com.qualatia.util.FileLike;

/**
 * Matches files (not directories) whose extension, the text after the last '.' of the name, is
 * the given one, or, when equals is false, is not.
 */
public class ExtensionEqualsRule implements Rule
{
	private static final long serialVersionUID = 1L;
	private String extension;
	private boolean equals;
	private boolean caseSensitive;

	public ExtensionEqualsRule(String extension, boolean equals, boolean caseSensitive)
	{
		if (extension.startsWith("."))
			extension = extension.substring(1);
		this.extension = extension;
		this.equals = equals;
		this.caseSensitive = caseSensitive;
	}

	public void init()
	{
	}

	public int matchesRule(FileLike checkFile)
	{
		if (checkFile.isDirectory())
			return RuleMatch.kNoMatch;
		String name = checkFile.getName();
		int dotIndex = name.lastIndexOf('.');
		String fileExtension = dotIndex < 0 ? "" : name.substring(dotIndex + 1);
		boolean same = caseSensitive ? fileExtension.equals(extension) : fileExtension.equalsIgnoreCase(extension);
		if (same == equals)
			return RuleMatch.kMatch;
		return RuleMatch.kNoMatch;
	}

	public String toString()
	{
		return (equals ? "Extension is " : "Extension is not ")+extension;
	}
}
