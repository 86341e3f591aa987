package com.qualatia.util;

import com.qualatia.util.windows.WindowsClientFile;
import com.qualatia.util.windows.WindowsFilePackage;

import java.io.IOException;

/**
 * A file's data streams and metadata taken together as one unit, as a platform that keeps a file
 * as several streams (Windows) copies, compresses and encrypts it.
 */
public abstract class FilePackage
{
	/**
	 * The package of file (at filePath), read as user; createMetadata makes the package carry the
	 * file's metadata.
	 */
	public static FilePackage getFilePackage(User user, FilePath filePath, ClientFile file, boolean createMetadata) throws IOException
	{
		if (file instanceof WindowsClientFile)
			return new WindowsFilePackage(user, filePath, (WindowsClientFile)file, createMetadata);
		throw new UnsupportedOperationException("No file packages for "+file.getClass().getName());
	}
	
	public abstract FilePath getFilePath();
	
	public abstract ClientFileMetaData getMetaData() throws IOException;
}
