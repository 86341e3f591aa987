package com.qualatia.util;

import java.io.IOException;

/**
 * What local files (ClientFile) and backed-up items (restore descriptors, backup items) have in
 * common, so scanners and browsers can walk either.
 */
public interface FileLike
{
	public String getName();
	public String getAbsolutePath();
	public FilePath getFilePath();
	public FileLike getChild(String childName) throws IOException;
	public FileLike getChild(FilePath childPath) throws IOException;
	public boolean isDirectory();
	public boolean isFile();
	public boolean isMountPoint();
	public long length();
	public long totalLength();
	public long lastModified();
	public String [] list() throws IOException;
}
