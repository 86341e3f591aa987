/*
 * Describes a backup destination on a local disk. It answers fixed names for its info, key,
 * disc-info and file-list files, and picks data file extensions from its password option. It hands
 * out a new Windows2000LocalFSBackupServer for both backup and restore requests. The root is set
 * once in the constructor, while the inherited options are read each time an extension is asked
 * for.
 */
package com.qualatia.indelible.client.windows;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.RestoreServer;
import com.qualatia.util.ClientFile;
import com.qualatia.util.User;
import com.qualatia.util.logging.iGeekLogger;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * Backup destination on a local filesystem. The info directory, info file and key file names are
 * fixed constants shared by every instance.
 */
public class Windows2000LocalFSBackupDest extends LocalFSBackupDest implements
        Serializable {
	/**
	 * A fixed serial version keeps earlier serialized instances readable as long as the fields
	 * stay compatible.
	 */
	static final long serialVersionUID = 5439444452336319130L;
    static final String infoDirName = ".indelible-info";
    static final String infoFileName = "indelible-backup-dest-info.xml";
    static final String keyFileName = "indelible-keys";
    
	/**
	 * Only the root is stored here; the destination options come from the inherited getOptions.
	 */
	public Windows2000LocalFSBackupDest(ClientFile inRoot) {
		setRoot(inRoot);
	}

	@Override
	public String getInfoDirName() {
		return infoDirName;
	}

	@Override
	public String getInfoFileName() {
		return infoFileName;
	}

	@Override
	public BackupServer getBackupServer(
			Date versionTime, int incrementalLevel,
			User executionInitiatorUser, iGeekLogger logger,
			BackupServerProgressIndicator progress, boolean readOnly) throws IOException, KeysDontMatchException 
	{
		// Each call builds a new server. Unless readOnly is set, that server writes this
		// destination's info file during construction.
		Windows2000LocalFSBackupServer backupServer = new Windows2000LocalFSBackupServer(this, versionTime, 
				incrementalLevel, executionInitiatorUser, logger, progress, readOnly);
		return backupServer;
	}

	@Override
	public RestoreServer getRestoreServer(String backupDestFolder, Date versionTime, int incrementalLevel,
			User executionInitiatorUser, InventoryID tempInventoryID, boolean deleteInventoryOnClose, iGeekLogger logger,
			BackupServerProgressIndicator progress, boolean readOnly) throws IOException, KeysDontMatchException
	{
		// Restore requests get the same server class as backups. The folder, inventory ID and
		// delete flag are not passed on, and unless readOnly is set the info file is written
		// during construction.
		return new Windows2000LocalFSBackupServer(this, versionTime, incrementalLevel, executionInitiatorUser, logger, progress, readOnly);
	}

    @Override
    public String getCompressedFileExtension()
    {
        // On password-protected destinations the encryption suffix follows the compression suffix,
        // e.g. "data.gz.enc".
        if (getOptions().isPasswordProtected())
            return ".gz.enc";
        else
        	return ".gz";
    }

	@Override
    public String getEncryptedFileExtension()
	{
	    // Unlike the compressed extension, this one never includes ".gz", whatever the password
	    // option.
	    return ".enc";
	}
	
	public String getKeyFileName()
	{
		return keyFileName;
	}

	public String getDiscInfoFileName()
	{
		return "discinfo";
	}

	@Override
	public String getFileListFileName()
	{
		return "files";
	}
	
}
