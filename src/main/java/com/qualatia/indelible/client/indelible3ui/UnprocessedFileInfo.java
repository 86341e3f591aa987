package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.FilePath;

/**
 * A file the running backup has selected and not copied yet, with its number in the copy queue
 * and its size.
 */
public class UnprocessedFileInfo
{
	private FilePath filePath;
	private long queueIndex;
	private Long size;

	public UnprocessedFileInfo(FilePath filePath, long queueIndex, Long size)
	{
		this.filePath = filePath;
		this.queueIndex = queueIndex;
		this.size = size;
	}

	public FilePath getFilePath()
	{
		return filePath;
	}

	public long getQueueIndex()
	{
		return queueIndex;
	}

	public Long getSize()
	{
		return size;
	}
}
