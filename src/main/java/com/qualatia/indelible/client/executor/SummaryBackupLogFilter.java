/*
 * Filters a listing by name suffix only, so a directory ending in that suffix also passes.
 */
package com.qualatia.indelible.client.executor;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the summary logs of plans, "yyyy-MM-dd-HH-mm-ss.summarylog".
 */
class SummaryBackupLogFilter implements FileFilter
{

	public SummaryBackupLogFilter()
	{
	}

	public boolean accept(File pathname)
	{
		// The match is case-sensitive, and the timestamp part of the name is not checked.
		if (pathname.getName().endsWith(".summarylog"))
			return true;
		return false;
	}

}
