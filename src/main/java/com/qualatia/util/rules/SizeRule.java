package com.qualatia.util.rules;

import com.qualatia.util.FileLike;

/**
 * Base of the rules on a file's length, given in KB (1024 bytes). Directories never match.
 */
public abstract class SizeRule implements Rule
{
	private static final long serialVersionUID = 1L;
	protected long sizeKB;

	public SizeRule(long sizeKB)
	{
		this.sizeKB = sizeKB;
	}

	public void init()
	{
	}

	public int matchesRule(FileLike checkFile)
	{
		if (!checkFile.isDirectory() && matchesLength(checkFile.length()))
			return RuleMatch.kMatch;
		return RuleMatch.kNoMatch;
	}

	protected abstract boolean matchesLength(long length);
}
