package com.qualatia.indelible.client.databackup;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts every entry except hidden ones (names starting with a dot, such as .DS_Store), so a
 * destination holding only hidden files counts as empty.
 */
public class IgnoreHiddenFiles implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		return !name.startsWith(".");
	}
}
