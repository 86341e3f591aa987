/*
 * Filters directory entries, accepting only names that parse as long values strictly greater than
 * the numeric name of a given file, e.g. "12" passes against "10".
 */
package com.qualatia.indelible.client;

import java.io.File;
import java.io.FilenameFilter;

class LaterVersionDirFilter implements FilenameFilter
{
	long laterThanVal;
	
	public LaterVersionDirFilter(File laterThanFile)
	{
		laterThanVal = Long.parseLong(laterThanFile.getName());
	}
	public boolean accept(File dir, String curFileName)
	{
		long curFileNameVal;
		try
		{
			curFileNameVal = Long.parseLong(curFileName);
		} catch (NumberFormatException e)
		{
			// Names that are not plain numbers are rejected.
			return false;
		}
		
		if (curFileNameVal > laterThanVal)
			return true;
		else
			return false;
	}

}
