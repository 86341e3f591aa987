/*
 * Counts each byte taken from the wrapped stream and reports it to the indicator as an increment.
 * FilterInputStream.read(byte[]) goes through the three-argument read, so those bytes are reported
 * once.
 */
package com.qualatia.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports every read (and skip) of the stream it wraps to a progress indicator.
 */
public class ProgressIndicatingInputStream extends FilterInputStream
{
	private InputStreamProgressIndicator progress;
	
	public ProgressIndicatingInputStream(InputStream in, InputStreamProgressIndicator progress)
	{
		super(in);
		this.progress = progress;
	}
	
	public int read() throws IOException
	{
		int readByte = super.read();
		// The -1 returned at end of stream is not counted.
		if (readByte >= 0)
			progress.updateProgress(1);
		return readByte;
	}
	
	public int read(byte [] buffer, int offset, int length) throws IOException
	{
		int bytesRead = super.read(buffer, offset, length);
		// A read of 4096 that returns 1000 reports 1000, and 0 or -1 reports nothing.
		if (bytesRead > 0)
			progress.updateProgress(bytesRead);
		return bytesRead;
	}
	
	public long skip(long bytesToSkip) throws IOException
	{
		long bytesSkipped = super.skip(bytesToSkip);
		if (bytesSkipped > 0)
			progress.updateProgress(bytesSkipped);
		return bytesSkipped;
	}
}
