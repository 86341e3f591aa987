/*
 * Gives the file's contents as a stream, opening a new FileInputStream on each call, which the
 * caller then owns and closes.
 */
package com.qualatia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The data (fork) of a file.
 */
public class FileDataSource implements DataSource
{
	protected ClientFile sourceFile;
	
	public FileDataSource(ClientFile sourceFile)
	{
		this.sourceFile = sourceFile;
	}
	
	public InputStream getInputStream() throws IOException
	{
		return new FileInputStream(sourceFile);
	}
}
