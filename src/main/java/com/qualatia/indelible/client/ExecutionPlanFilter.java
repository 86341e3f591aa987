/*
 * Accepts only paths whose names end in ".execplan", for use when listing a directory's files.
 */
package com.qualatia.indelible.client;

import java.io.File;
import java.io.FileFilter;

class ExecutionPlanFilter implements FileFilter
{
	public ExecutionPlanFilter()
	{
		
	}
	public boolean accept(File pathname)
	{
		// The match is case-sensitive, and directories with this suffix pass too.
		if (pathname.getName().endsWith(".execplan"))	// Should use the extension with prefs
			return true;
		return false;
	}
}
