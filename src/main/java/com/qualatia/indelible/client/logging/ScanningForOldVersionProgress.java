package com.qualatia.indelible.client.logging;

import com.qualatia.util.FileLike;
import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

/**
 * Progress while scanning a destination for old versions to remove. Positions: 0 is the path of the
 * directory being scanned, then files scanned and files removed.
 */
public class ScanningForOldVersionProgress extends StatusLogMessage
{
	public ScanningForOldVersionProgress(FileLike directoryScanning, long filesScanned, long filesRemoved)
	{
		super("com.qualatia.indelible.server.logMessages", "ScanningForOldVersionProgress.0", new Serializable[]{directoryScanning.getAbsolutePath(), new Long(filesScanned), new Long(filesRemoved)});	//$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getDirectoryScanningPath()
	{
		return (String)args[0];
	}

	public long getFilesScanned()
	{
		return ((Long)args[1]).longValue();
	}

	public long getFilesRemoved()
	{
		return ((Long)args[2]).longValue();
	}
}
