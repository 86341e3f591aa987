/*
 * Wraps a byte array, kept without copying, as a DataSource; each stream reads the array as it
 * stands then.
 */
package com.qualatia.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayDataSource implements DataSource
{
	private byte [] data;
	
	public ByteArrayDataSource(byte [] data)
	{
		this.data = data;
	}
	
	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(data);
	}
}
