/*
 * Adapts the session interface onto an internal backup server. It remembers the source,
 * incremental level and logger given to prepareForBackup, plus the pauser, progress indicator and
 * engine set on it, and passes them with each later server call. Keys and the destination folder
 * are forwarded as soon as they are set. It also counts errors for the current run. The setters
 * and prepareForBackup must come before the file and queue calls, which pass whatever the fields
 * hold, null included.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.operationqueue.FileOperationQueueReader;
import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

public class LocalBackupSession implements BackupSession
{
	/**
	 * Supplied at construction and used by every forwarding method; nothing in this class replaces
	 * it.
	 */
	protected InternalBackupServer server;
	protected PrivateKey decryptKey;
	protected PublicKey encryptKey;
	protected iGeekLogger logger;
	protected BackupSrc currentSrc;
	protected int incrementalLevel;
	protected ExecutionEnginePauseAbort pauser;
	protected BackupServerProgressIndicator progress;
	/**
	 * Raised by incrementNumberOfErrors and set back to zero by prepareForBackup, so it covers
	 * only the current source's run.
	 */
	protected int numberOfErrors;
	protected ExecutionEngine engine;
	
	public LocalBackupSession(InternalBackupServer server)
	{
		this.server = server;
	}
	
	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#setPauser(com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort)
     */
	@Override
    public void setPauser(ExecutionEnginePauseAbort pauser)
	{
		// Passed to every server call that takes a pauser: file backup, directory post-processing,
		// queue processing, deletion, preparing to write, finalize and close.
		this.pauser = pauser;
	}
	
	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#setProgress(com.qualatia.indelible.server.BackupServerProgressIndicator)
     */
	@Override
    public void setProgress(BackupServerProgressIndicator progress)
	{
		this.progress = progress;
	}
	
	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#prepareForBackup(com.qualatia.indelible.server.BackupSrc, int, com.qualatia.util.logging.iGeekLogger)
     */
	@Override
    public void prepareForBackup(BackupSrc currentSrc, int incrementalLevel,  iGeekLogger logger) throws IOException
	{
		// These three fields feed every later per-file and queue call, so a second
		// prepareForBackup moves those calls to the new source and level.
		this.currentSrc = currentSrc;
		this.incrementalLevel = incrementalLevel;
		this.logger = logger;
		// Reset before the server prepares, so errors from an earlier source are not carried into
		// this one.
		this.numberOfErrors = 0;
		server.prepareForBackup(currentSrc, incrementalLevel, logger);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#setDecryptKey(java.security.PrivateKey)
     */
	@Override
    public void setDecryptKey(PrivateKey decryptKey) 
	{
		this.decryptKey = decryptKey;
		// Stored here and handed to the server at once, as the encryption key is below.
		server.setDecryptKey(decryptKey);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#setEncryptKey(java.security.PublicKey)
     */
	@Override
    public void setEncryptKey(PublicKey encryptKey) 
	{
		this.encryptKey = encryptKey;
		server.setEncryptKey(encryptKey);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#backupFileOrDirectory(com.qualatia.util.ClientFile)
     */
	@Override
    public void backupFileOrDirectory(ClientFile fileToBackup) throws IOException, AbortedException
	{
		// The source comes from the last prepareForBackup, so the file is handled as part of that
		// source.
		server.backupFileOrDirectory(currentSrc, fileToBackup, pauser);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#backupRequired(com.qualatia.util.ClientFile)
     */
	@Override
    public boolean backupRequired(ClientFile fileToCheck) throws IOException
	{
		return server.backupRequired(currentSrc, fileToCheck);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#postProcessDirectory(com.qualatia.util.ClientFile)
     */
	@Override
    public void postProcessDirectory(ClientFile directoryToPostProcess) throws IOException, AbortedException
	{
		server.postProcessDirectory(currentSrc, directoryToPostProcess, pauser);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#processQueue(com.qualatia.indelible.client.operationqueue.FileOperationQueueReader, long, int)
     */
    public void processQueue(FileOperationQueueReader list, long bytesToBackup, int objectsToBackup) throws AbortedException, IOException
    {
        // Passes the session itself so the server can reach it during the run, with all held state
        // except the keys, error count and engine; the keys already reached the server when they
        // were set.
        server.processQueue(this, currentSrc, list, bytesToBackup, objectsToBackup, incrementalLevel, logger, pauser, progress);
    }

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#discardSession()
     */
	@Override
    public void discardSession() throws IOException, AbortedException
	{
		// Closes with discard set and skips finalize.
		server.close(true, pauser);		
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#finalizeSession()
     */
	@Override
    public void finalizeSession() throws IOException, AbortedException, KeysDontMatchException
	{
		// Finalize runs first, and close(false) runs only after it returns; if finalize throws,
		// including KeysDontMatchException, close is not reached.
		server.finalize(logger, pauser);
		server.close(false, pauser);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#deleteOldestVersion()
     */
	@Override
    public boolean deleteOldestVersion() throws AbortedException, IOException
	{
		return server.deleteOldestVersion(pauser);
	}
	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#setDestinationFolderName(java.lang.String)
     */
	@Override
    public void setDestinationFolderName(String destinationFolderName) throws IOException
	{
		server.setDestinationFolderName(destinationFolderName);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#setExecutingOperationSet(com.qualatia.indelible.client.OperationSet)
     */
	@Override
    public void setExecutingOperationSet(OperationSet executingSet) 
	{
		server.setExecutingOperationSet(executingSet);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#prepareToWriteFiles()
     */
	@Override
    public void prepareToWriteFiles() throws IOException, AbortedException
	{
		server.prepareToWriteFiles(pauser);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#shouldForceNewBaseline(com.qualatia.indelible.server.BackupSrc, com.qualatia.indelible.server.BackupDest, com.qualatia.util.logging.iGeekLogger)
     */
	@Override
    public boolean shouldForceNewBaseline(BackupSrc src, BackupDest dest, iGeekLogger logger) throws IOException
	{
		// Passes its arguments straight through; the session's own source and logger are not used.
		return server.shouldForceNewBaseline(src, dest, logger);
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#getNumberOfErrors()
     */
	@Override
    public int getNumberOfErrors() 
	{
		return numberOfErrors;
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#incrementNumberOfErrors()
     */
	@Override
    public void incrementNumberOfErrors() 
	{
		numberOfErrors ++;
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#getEngine()
     */
	@Override
    public ExecutionEngine getEngine() {
		return engine;
	}

	/* (non-Javadoc)
     * @see com.qualatia.indelible.server.BackupSession#setEngine(com.qualatia.indelible.client.executor.ExecutionEngine)
     */
	@Override
    public void setEngine(ExecutionEngine engine) {
		this.engine = engine;
	}


}
