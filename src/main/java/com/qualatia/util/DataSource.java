package com.qualatia.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where the bytes of an entry to be written (AppleSingleFormat) come from; each call gives a new
 * stream from the start.
 */
public interface DataSource
{
	public InputStream getInputStream() throws IOException;
}
