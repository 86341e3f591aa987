package com.qualatia.util.macos.macosx;

import com.qualatia.util.FilePath;

import java.io.File;
import java.io.IOException;

/**
 * A path on Mac OS X, where parts of a path may be symlinks (/tmp and /var lead into /private).
 */
public class MacOSXFilePath extends FilePath
{
	static final long serialVersionUID = 1L;

	protected MacOSXFilePath(String [] inComponents)
	{
		super(inComponents);
	}

	protected FilePath newFilePath(String [] newComponents)
	{
		return new MacOSXFilePath(newComponents);
	}

	/**
	 * Returns the path with every symlink in its existing part resolved, so "/var/log" gives
	 * "/private/var/log". A path that cannot be resolved is returned unchanged.
	 */
	public MacOSXFilePath normalizeSymlinks()
	{
		try
		{
			String canonicalPath = new File(getPath()).getCanonicalPath();
			return new MacOSXFilePath(FilePath.getFilePath(canonicalPath).getComponents());
		}
		catch (IOException e)
		{
			return this;
		}
	}
}
