package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.LocalBackupDest;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Simple class to prevent us from backing up the contents of our own info files
 */

class ExcludeIndelibleDirs implements FilenameFilter
{
	String excludeDirName;
	
	public ExcludeIndelibleDirs(LocalBackupDest localDest)
	{
		excludeDirName = localDest.getInfoDirName();
	}
	public boolean accept(File dir, String name) {
		// Only the bare entry name is compared, so a same-named entry in any directory is
		// excluded.
		if (name.equals(excludeDirName))
			return false;
		return true;
	}

}
