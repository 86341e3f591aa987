package com.qualatia.util.windows;

import java.io.File;

/**
 * Bindings for Windows links: junctions and symbolic links for directories, symbolic and hard
 * links for files.
 */
public class WindowsJunctionPoints
{
	static
	{
		System.loadLibrary("prosoftcore");
	}

	public WindowsJunctionPoints()
	{
	}

	/**
	 * Whether a junction or symbolic link is at the file's path.
	 */
	public boolean Exists(File checkFile)
	{
		return Exists(checkFile.getAbsolutePath());
	}

	public native boolean Exists(String path);

	/**
	 * Makes a directory link at path to target: a hard (junction) or symbolic one. A clone link
	 * keeps the target as given rather than resolving it.
	 */
	public native boolean CreateDirectory(String path, String target, boolean isHard, boolean isClone);

	/**
	 * Makes a file link at path to target: a hard link or a symbolic one.
	 */
	public native boolean CreateFile(String path, String target, boolean isHard);

	/**
	 * For a hard-linked source file, the path under dest's volume of the first of its names that
	 * is already there, so the copy can be linked to it; null if none is.
	 */
	public String findTarget(WindowsFileMetaData sourceMD, WindowsClientFile dest)
	{
		return findTarget(sourceMD.path, dest.getAbsolutePath());
	}

	private native String findTarget(String sourcePath, String destPath);
}
