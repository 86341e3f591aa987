package com.qualatia.util.macos;

import com.qualatia.util.exceptions.ForkNotFoundException;

import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes the fork named "rsrc", which must match the name in getForkNames().
 */
public class ResourceForkOutputStream extends FilterOutputStream
{
	public ResourceForkOutputStream(MacOSClientFile file) throws ForkNotFoundException
	{
		super(file.getForkOutputStream("rsrc", false));
	}

	public void write(byte [] buffer, int offset, int length) throws IOException
	{
		out.write(buffer, offset, length);
	}
}
