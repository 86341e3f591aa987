/*
 * Accepts a path only when its name ends with ".operationset"; the match is case-sensitive.
 */
package com.qualatia.indelible.client;

import java.io.File;
import java.io.FileFilter;

class OperationSetFilter implements FileFilter
{
	public OperationSetFilter()
	{		
	}

	public boolean accept(File pathname)
	{
		if (pathname.getName().endsWith(".operationset"))
			return true;
		return false;
	}
}
