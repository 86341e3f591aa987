/*
 * Lists the operations a backup server offers a session. Each operation takes the source, pauser,
 * logger or level as an argument, so a session such as LocalBackupSession can hold that state and
 * pass it along. The session forwards keys and the destination folder as they are set and calls
 * prepareForBackup before the per-file and queue calls. To keep the work it ends with finalize
 * followed by close(false); to discard it, it calls close(true) alone.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

interface InternalBackupServer
{
	public void setEncryptKey(PublicKey encryptKey);
	public void setDecryptKey(PrivateKey decryptKey);
	public void setDestinationFolderName(String destinationFolderNameString) throws IOException;
	public void prepareForBackup(BackupSrc src, int level, iGeekLogger logger) throws IOException;
	public boolean backupRequired(BackupSrc src, ClientFile currentFile) throws IOException;
	public void backupFileOrDirectory(BackupSrc src, ClientFile currentFile, PauserControlleeIF pauser) throws IOException,
			AbortedException;
	/**
	 * Also receives the calling session itself, along with the source, totals, level, logger,
	 * pauser and progress indicator.
	 */
	public void processQueue(BackupSession theSession, BackupSrc src, FileOperationQueueReader queueReader, long totalSizeInBytes, int totalObjects, int level,
			iGeekLogger logger, ExecutionEnginePauseAbort pauser, BackupServerProgressIndicator progress)
			throws AbortedException, IOException;
	public void postProcessDirectory(BackupSrc src, ClientFile currentFile, PauserControlleeIF pauser) throws IOException,
			AbortedException;
	public boolean deleteOldestVersion(PauseAbort pauser) throws AbortedException, IOException;
	/**
	 * Takes parameters, so it overloads rather than overrides Object.finalize().
	 */
	public void finalize(iGeekLogger logger, PauserControlleeIF pauser) throws IOException, AbortedException, KeysDontMatchException;
	public void close(boolean discard, PauserControlleeIF pauser) throws IOException, AbortedException;
	public void setExecutingOperationSet(OperationSet executingSet);
	public void prepareToWriteFiles(PauserControlleeIF pauser) throws IOException, AbortedException;
	public boolean shouldForceNewBaseline(BackupSrc src, BackupDest dest, iGeekLogger logger) throws IOException;
}
