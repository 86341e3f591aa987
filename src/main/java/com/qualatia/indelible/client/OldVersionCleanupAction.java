/*
 * Deletes the oldest stored version from one backup destination, as an action run by the execution
 * engine. execute needs the destination to be set through setDestinationToClean first; otherwise
 * it logs an error and returns false. It opens a backup server for the destination and starts a
 * session. It gives the session the pauser, the progress indicator and the engine, and marks the
 * engine as removing an old version. It then deletes the oldest version and discards the session
 * whether or not the delete succeeds.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.client.executor.ExecutorStatus;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.BackupSession;
import com.qualatia.util.User;
import com.qualatia.util.pauseabort.AbortedException;

import java.util.Date;

import org.apache.log4j.Logger;

public class OldVersionCleanupAction extends ExecutionAction 
{
    /**
     * Null until setDestinationToClean is called, and execute refuses to run while it is null.
     */
    BackupDest destinationToClean;

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.ExecutionAction#execute()
     */
    public boolean execute(Logger logger, ExecutionEngine inEngine, User executionInitiatorUser, ExecutionEnginePauseAbort pauser) throws AbortedException
    {
        // engine is inherited from ExecutionAction. It is stored first because the session setup
        // and the status update below both use it.
        engine = inEngine;
        if (destinationToClean == null)
        {
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OldVersionCleanupAction.0"));
            return false;
        }
        
        // The engine must pass an iGeekLogger here. Any other Logger throws
        // ClassCastException, and this cast sits outside the try.
        iGeekLogger inLogger = (iGeekLogger)logger;
        // The same progress indicator goes to both the server and the session, so both report
        // against the initiating user.
        BackupServerProgressIndicator progress = new BackupServerProgressIndicator(inLogger, executionInitiatorUser);
        try {
            BackupServer cleaningServer = destinationToClean.getBackupServer(new Date(), 0, executionInitiatorUser, inLogger, progress, true);
            BackupSession cleaningSession = cleaningServer.startSession();
            cleaningSession.setPauser(pauser);
            cleaningSession.setProgress(progress);
            cleaningSession.setEngine(engine);
            engine.setStatus(ExecutorStatus.kRemovingOldVersion);
            try {
                cleaningSession.deleteOldestVersion();
            } finally {
                // discardSession runs whether deleteOldestVersion returns, fails or is aborted,
                // and it runs before the outer catch sees any exception.
                cleaningSession.discardSession();
            }

        } catch (Exception e) {
            // AbortedException is rethrown, not logged, so a pause or abort reaches the caller
            // instead of being reported as a failed cleanup.
            if (e instanceof AbortedException)
                throw (AbortedException)e;
            logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "OldVersionCleanupAction.1"), e);
            return false;
        } 
         // Errors from opening the server or deleting are logged above, and the method then
         // returns false.
         return(true);
    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.ExecutionAction#onSuccess()
     */
    public void onSuccess(Logger logger)
    {
    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.ExecutionAction#onError()
     */
    public void onError(Logger logger)
    {
    }

    /* (non-Javadoc)
     * @see com.qualatia.indelible.client.ExecutionAction#logToOwnFile()
     */
    public boolean logToOwnFile()
    {
        return(true);
    }
    
    /**
     * The destination to clean
     */
    public BackupDest getDestinationToClean()
    {
        return destinationToClean;
    }

    /**
     * This must be called before execute.
     */
    public void setDestinationToClean(BackupDest destinationToClean)
    {
        this.destinationToClean = destinationToClean;
    }

}
