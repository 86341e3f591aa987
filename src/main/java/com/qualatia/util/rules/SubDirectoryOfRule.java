/*
 * Decides by comparing absolute path strings: a path is inside when it equals the parent path or
 * starts with it plus '/', and the result is flipped when isSubDirectory is false.
 */
package com.qualatia.util.rules;

import com.qualatia.util.FileLike;

import java.io.File;

/**
 * Matches a directory and everything inside it, or, when isSubDirectory is false, everything
 * else.
 */
public class SubDirectoryOfRule implements Rule
{
	private static final long serialVersionUID = 1L;
	private String parentPath;
	private boolean isSubDirectory;

	public SubDirectoryOfRule(File parentDirectory, boolean isSubDirectory)
	{
		parentPath = parentDirectory.getAbsolutePath();
		// A trailing '/' is dropped so the prefix test below does not look for a double slash.
		if (parentPath.endsWith("/"))
			parentPath = parentPath.substring(0, parentPath.length() - 1);
		this.isSubDirectory = isSubDirectory;
	}

	public void init()
	{
	}

	public int matchesRule(FileLike checkFile)
	{
		String checkPath = checkFile.getAbsolutePath();
		// The added '/' keeps a sibling such as /data2 from counting as inside /data.
		boolean inside = checkPath.equals(parentPath) || checkPath.startsWith(parentPath+"/");
		if (inside == isSubDirectory)
			return RuleMatch.kMatch;
		return RuleMatch.kNoMatch;
	}

	public String toString()
	{
		return (isSubDirectory ? "Is inside " : "Is not inside ")+parentPath;
	}
}
