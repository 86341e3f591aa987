package com.qualatia.indelible.client;

import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.AbortedException;

import java.io.IOException;
import java.util.Date;

/**
 * Backup action that sets the destination's encryption key on the backup server.
 */

public class EncryptedBackupExecutionAction extends BackupExecutionAction
{
	static final long serialVersionUID = -4949236421815367259L;
	
	/**
	 * The destination's encryption key is installed on the server before any item is handed over.
	 * The source root is backed up here only when it is a directory.
	 */
	void setupBackupServer(BackupDest curBackupDest, String destinationFolderName, Date versionTime, User trashCanOwner, BackupServerProgressIndicator progress) throws AbortedException, IOException, KeysDontMatchException
	{
		backupServer = curBackupDest.getBackupServer(destinationFolderName, versionTime, setToBackup.getIncrementalLevel(), trashCanOwner, logger, progress, false);
        backupServer.setEncryptKey(curBackupDest.getEncryptionKeys().getEncryptionKey());
		if (curSrc.getBackupSrcRoot().isDirectory())
            backupServer.backupFileOrDirectory(curSrc, curSrc.getBackupSrcRoot(), pauser);
	}
}
