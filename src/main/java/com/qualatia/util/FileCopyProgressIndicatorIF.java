package com.qualatia.util;

/**
 * Told about the progress of a file copy: updateProgress gets the bytes copied since its last call.
 */
public interface FileCopyProgressIndicatorIF
{
	public void startingDataCopy();
	public void updateProgress(long bytesCopiedNow);
	public void dataCopyFinished();
}
