/*
 * Keeps a count that updateProgress raises and setBytesCopied overwrites, beside a total the
 * caller sets; the start and finish calls do nothing.
 */
package com.qualatia.util;

/**
 * Counts the bytes copied of the current file against its length.
 */
public class FileCopyProgressIndicator implements FileCopyProgressIndicatorIF
{
	private long bytesCopied;
	private long bytesToCopy;
	
	public FileCopyProgressIndicator()
	{
	}
	
	public long getBytesCopied()
	{
		return bytesCopied;
	}
	
	public void setBytesCopied(long newBytesCopied)
	{
		bytesCopied = newBytesCopied;
	}
	
	public long getBytesToCopy()
	{
		return bytesToCopy;
	}
	
	public void setBytesToCopy(long newBytesToCopy)
	{
		bytesToCopy = newBytesToCopy;
	}
	
	public void startingDataCopy()
	{
	}
	
	/**
	 * Adds rather than sets: reports of 65536 and then 1000 raise the count by 66536.
	 */
	public void updateProgress(long bytesCopiedNow)
	{
		bytesCopied += bytesCopiedNow;
	}
	
	public void dataCopyFinished()
	{
	}
}
