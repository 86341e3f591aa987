package com.qualatia.indelible.client.executor;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the executor's log, "executor.log", and its dated copies "executor.log.yyyy-MM-dd".
 */
class ExecutorLogFilter implements FileFilter
{

	public ExecutorLogFilter()
	{
	}

	public boolean accept(File pathname)
	{
		if (pathname.getName().startsWith("executor.log"))
			return true;
		return false;
	}

}
