/*
 * Reports scan progress as a status message from the server's message bundle. The four values fill
 * its pattern, and each getter casts its slot back, so the counts are stored as Long.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.FileLike;
import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

/**
 * Progress while scanning. Positions match the bundle entry PreflightProgress.0: 0 is the
 * directory, then files scanned, files selected and bytes selected.
 */
public class PreflightProgress extends StatusLogMessage implements Serializable
{
	
	public PreflightProgress(FileLike directoryScanning, long filesScanned,
			long filesSelected, long bytesSelected) {
		super("com.qualatia.indelible.server.logMessages", "PreflightProgress.0", new Object[]{directoryScanning, new Long(filesScanned), new Long(filesSelected), new Long(bytesSelected)});
	}
	public long getBytesSelected() {
		return ((Long)args[3]).longValue();
	}
	public FileLike getDirectoryScanning() {
		return (FileLike)args[0];
	}
	public String getDirectoryScanningPath() {
		// Returns the path as text, so a null directory throws here, while getDirectoryScanning
		// returns null.
		return ((FileLike)args[0]).getAbsolutePath();
	}
	public long getFilesScanned() {
		return ((Long)args[1]).longValue();
	}
	public long getFilesSelected() {
		return ((Long)args[2]).longValue();
	}

}
