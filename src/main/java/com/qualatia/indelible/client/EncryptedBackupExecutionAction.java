package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutionEnginePauseAbort;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.util.User;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;

/**
 * Backup action that sets the destination's encryption key on the backup server.
 */

public class EncryptedBackupExecutionAction extends BackupExecutionAction
{
	static final long serialVersionUID = -4949236421815367259L;
	
	/**
	 * The destination's encryption key is installed on the session before any item is handed over.
	 */
	void setupBackupServer(BackupDest curBackupDest, Date versionTime, User trashCanOwner, BackupServerProgressIndicator progress, ExecutionEngine engine, ExecutionEnginePauseAbort pauser) throws AbortedException, IOException, KeysDontMatchException
	{
		super.setupBackupServer(curBackupDest, versionTime, trashCanOwner, progress, engine, pauser);
        try
        {
            backupSession.setEncryptKey(curBackupDest.getEncryptionKeys().getEncryptionKey());
        } catch (GeneralSecurityException e)
        {
            throw new IOException("Could not get the destination's encryption key: "+e.getMessage());
        }
	}
}
