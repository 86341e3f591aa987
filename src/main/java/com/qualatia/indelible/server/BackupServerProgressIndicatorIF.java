package com.qualatia.indelible.server;

import com.qualatia.indelible.client.logging.OperationFailureReason;
import com.qualatia.util.FileLike;

/**
 * The progress reports a backup format makes while it works on a destination.
 * BackupServerProgressIndicator is the implementation.
 */
public interface BackupServerProgressIndicatorIF
{
	public void fileRemoved(FileLike fileRemoved);
	public void directoryFileChecked(FileLike directory, FileLike checkFile, int fileNum, int totalFilesToCheck);
	public void restoreCompletedWithErrors(int numberOfErrors, String verboseLogFilePath,
			String summaryLogFilePath, boolean wasAborted, boolean failed, OperationFailureReason reason);
}
