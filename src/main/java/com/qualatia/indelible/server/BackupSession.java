/*
 * Declares the calls a backup run makes against one destination. Setup covers the pauser, engine,
 * progress, keys and destination folder. The session is then prepared for a source and incremental
 * level, and handles files one at a time, with directory post-processing, or in bulk through a
 * queue. It ends by being finalized or discarded. The implementation shown, LocalBackupSession,
 * keeps the source, level and logger from prepareForBackup and reuses them in the later file
 * calls, so that call comes first, and it resets its error count there.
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

public interface BackupSession 
{
    public abstract void setPauser(ExecutionEnginePauseAbort pauser);

    public abstract void setEngine(ExecutionEngine engine);

    public abstract ExecutionEngine getEngine();

    public abstract void setProgress(BackupServerProgressIndicator progress);

    public abstract void setEncryptKey(PublicKey encryptKey);

    public abstract void setDecryptKey(PrivateKey decryptKey);

    public abstract void setDestinationFolderName(String destinationFolderName)
            throws IOException;

    /**
     * Takes its source and destination as arguments instead of using the prepared session's, so it
     * can be asked before prepareForBackup.
     */
    public abstract boolean shouldForceNewBaseline(BackupSrc src,
            BackupDest dest, iGeekLogger logger) throws IOException;

    public abstract void prepareForBackup(BackupSrc currentSrc,
            int incrementalLevel, iGeekLogger logger) throws IOException;

    public abstract void prepareToWriteFiles() throws IOException,
            AbortedException;

    public abstract boolean backupRequired(ClientFile fileToCheck) throws IOException;

    public abstract void backupFileOrDirectory(ClientFile fileToBackup)
            throws IOException, AbortedException;

    public abstract void processQueue(FileOperationQueueReader list,
            long bytesToBackup, int objectsToBackup) throws AbortedException,
            IOException;

    public abstract void postProcessDirectory(ClientFile directoryToPostProcess)
            throws IOException, AbortedException;

    public abstract boolean deleteOldestVersion() throws AbortedException,
            IOException;

    /**
     * finalizeSession and discardSession are the two ways a session ends; in LocalBackupSession
     * both close the server, the second with discard set and no finalize step.
     */
    public abstract void finalizeSession() throws AbortedException,
            IOException, KeysDontMatchException;

    public abstract void discardSession() throws AbortedException, IOException;

    public abstract void setExecutingOperationSet(OperationSet executingSet);

    public abstract void incrementNumberOfErrors();

    public abstract int getNumberOfErrors();

}
