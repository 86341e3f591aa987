package com.qualatia.util.rules;

import com.qualatia.util.FileLike;

import java.util.regex.Pattern;

/**
 * Matches files by a wildcard pattern: '*' stands for any characters within a name, '?' for one,
 * and "**" for any number of whole directories ("/**&#47;name/**" is anything inside a
 * directory called name, at any depth). A pattern holding a '/' is matched against the whole
 * path, any other against the name alone. When matchDirectories is false, directories never match.
 */
public class NameRule implements Rule
{
	private static final long serialVersionUID = 1L;
	protected String matchString;
	protected boolean caseSensitive;
	protected boolean matchDirectories;
	private transient Pattern matchPattern;

	public NameRule(String matchString, boolean caseSensitive)
	{
		this(matchString, caseSensitive, true);
	}

	public NameRule(String matchString, boolean caseSensitive, boolean matchDirectories)
	{
		this.matchString = matchString;
		this.caseSensitive = caseSensitive;
		this.matchDirectories = matchDirectories;
	}

	public void init()
	{
		matchPattern = null;
	}

	public int matchesRule(FileLike checkFile)
	{
		if (!matchDirectories && checkFile.isDirectory())
			return RuleMatch.kNoMatch;
		return matchesRule(checkFile.getAbsolutePath());
	}

	/**
	 * Matches a path (or, for a name pattern, the path's last component).
	 */
	public int matchesRule(String checkPath)
	{
		if (matchPattern == null)
			matchPattern = Pattern.compile(getRegex(), Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
		String checkString = checkPath;
		if (!matchesFullPath())
			checkString = checkPath.substring(checkPath.lastIndexOf('/') + 1);
		if (matchPattern.matcher(checkString).matches())
			return RuleMatch.kMatch;
		return RuleMatch.kNoMatch;
	}

	protected boolean matchesFullPath()
	{
		return matchString.indexOf('/') >= 0;
	}

	protected String getRegex()
	{
		StringBuffer regex = new StringBuffer();
		for (int curCharNum = 0; curCharNum < matchString.length(); curCharNum++)
		{
			char curChar = matchString.charAt(curCharNum);
			if (matchString.startsWith("**/", curCharNum))
			{
				regex.append("(?:.*/)?");
				curCharNum += 2;
			}
			else if (matchString.startsWith("/**", curCharNum) && curCharNum + 3 == matchString.length())
			{
				regex.append("(?:/.*)?");
				curCharNum += 2;
			}
			else if (matchString.startsWith("**", curCharNum))
			{
				regex.append(".*");
				curCharNum++;
			}
			else if (curChar == '*')
				regex.append("[^/]*");
			else if (curChar == '?')
				regex.append("[^/]");
			else
				regex.append(Pattern.quote(String.valueOf(curChar)));
		}
		return regex.toString();
	}

	public String toString()
	{
		return "Name matches \""+matchString+"\"";
	}
}
