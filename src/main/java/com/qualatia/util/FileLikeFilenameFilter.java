package com.qualatia.util;

/**
 * A FilenameFilter for FileLike directories.
 */
public interface FileLikeFilenameFilter
{
	public boolean accept(FileLike dir, String name);
}
