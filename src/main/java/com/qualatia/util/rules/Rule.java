package com.qualatia.util.rules;

import com.qualatia.util.FileLike;

import java.io.Serializable;

/**
 * A file selection rule, used by backup sets and restores to include or exclude files. init is
 * called before a scan; matchesRule answers a RuleMatch value.
 */
public interface Rule extends Serializable
{
	public void init();
	public int matchesRule(FileLike checkFile);
}
