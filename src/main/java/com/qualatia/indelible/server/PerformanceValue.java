package com.qualatia.indelible.server;

import com.qualatia.util.FilePath;

import java.io.Serializable;
import java.util.Date;

/**
 * What a backup did in one sampling interval: bytes and files copied, files scanned, and the files
 * seen copying.  Rates are per second of the interval.
 */
public class PerformanceValue implements Serializable
{
	private static final long serialVersionUID = -3815230962746071924L;

	private Date startDate, endDate;
	private long bytesCopied, filesCopied, filesScanned;
	private boolean paused;
	private FilePath [] filePaths;

	public PerformanceValue(Date startDate, Date endDate, long bytesCopied, long filesCopied, long filesScanned,
			boolean paused, FilePath [] filePaths)
	{
		this.startDate = startDate;
		this.endDate = endDate;
		this.bytesCopied = bytesCopied;
		this.filesCopied = filesCopied;
		this.filesScanned = filesScanned;
		this.paused = paused;
		this.filePaths = filePaths;
	}

	/**
	 * The interval in seconds; never below a millisecond, so a rate is always defined.
	 */
	private double getSeconds()
	{
		long intervalMS = endDate.getTime() - startDate.getTime();
		if (intervalMS < 1)
			intervalMS = 1;
		return intervalMS / 1000.0;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public double getBytesCopiedPerSecond()
	{
		return bytesCopied / getSeconds();
	}

	public double getFilesCopiedPerSecond()
	{
		return filesCopied / getSeconds();
	}

	public double getFilesScannedPerSecond()
	{
		return filesScanned / getSeconds();
	}

	public boolean hasCopiedFiles()
	{
		return filesCopied > 0 || bytesCopied > 0;
	}

	public boolean hasScannedFiles()
	{
		return filesScanned > 0;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public int getNumFilePaths()
	{
		return filePaths.length;
	}

	/**
	 * Call only when getNumFilePaths() is above 0.
	 */
	public FilePath getFirstFilePath()
	{
		return filePaths[0];
	}
}
