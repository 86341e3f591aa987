/*
 * Accepts a file only when its name ends in ".execlog", judged by name alone, so a directory with
 * that suffix also passes.
 */
package com.qualatia.indelible.client.executor;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the verbose logs of plans, "yyyy-MM-dd-HH-mm-ss.execlog".
 */
class VerboseBackupLogFilter implements FileFilter
{

	public VerboseBackupLogFilter()
	{
	}

	public boolean accept(File pathname)
	{
		if (pathname.getName().endsWith(".execlog"))
			return true;
		return false;
	}

}
