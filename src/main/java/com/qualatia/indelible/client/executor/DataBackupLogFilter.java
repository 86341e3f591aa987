/*
 * File filter that accepts any file whose name begins with the UI log file name from
 * VendorProperties, so names with any suffix also pass.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.VendorProperties;

import java.io.File;
import java.io.FileFilter;

class DataBackupLogFilter implements FileFilter
{

	public DataBackupLogFilter()
	{
	}

	public boolean accept(File pathname)
	{
		if (pathname.getName().startsWith(VendorProperties.getUILogFileName()))
			return true;
		return false;
	}

}
