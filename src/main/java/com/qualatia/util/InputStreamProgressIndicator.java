package com.qualatia.util;

/**
 * Told how far the reading of a stream has got: updateProgress gets the bytes read since its last
 * call.
 */
public interface InputStreamProgressIndicator
{
	public void setTotalBytes(long totalBytes);
	public void updateProgress(long bytesRead);
}
