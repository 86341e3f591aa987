package com.qualatia.util;

import java.io.InputStream;

/**
 * An already open stream; it can be read once.
 */
public class InputStreamDataSource implements DataSource
{
	private InputStream sourceStream;
	
	public InputStreamDataSource(InputStream sourceStream)
	{
		this.sourceStream = sourceStream;
	}
	
	public InputStream getInputStream()
	{
		return sourceStream;
	}
}
