package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.FilePath;

/**
 * A file the running backup has copied, with its number in the copy queue.
 */
public class ProcessedFileInfo
{
	private FilePath filePath;
	private long queueIndex;

	public ProcessedFileInfo(FilePath filePath, long queueIndex)
	{
		this.filePath = filePath;
		this.queueIndex = queueIndex;
	}

	public FilePath getFilePath()
	{
		return filePath;
	}

	public long getQueueIndex()
	{
		return queueIndex;
	}
}
