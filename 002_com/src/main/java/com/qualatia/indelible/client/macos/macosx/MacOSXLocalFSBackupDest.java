/*
 * Defines a Mac OS X local-filesystem backup destination. It fixes the names of its info
 * directory, info file, key file and file list, and the extensions for stored data. It also
 * creates a backup server tied to this destination. The compressed extension depends on the
 * options: ".enc" is added only when the destination is password-protected.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.logging.IndelibleLogger;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.util.ClientFile;
import com.qualatia.util.User;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class MacOSXLocalFSBackupDest extends LocalFSBackupDest implements Serializable
{
	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	static final long serialVersionUID = 5439444452336319130L;
	static final String infoDirName = ".indelible-info";
	static final String infoFileName = "indelible-backup-dest-info.xml";
	static final String keyFileName = "indelible-keys";

	public MacOSXLocalFSBackupDest(ClientFile inRoot)
	{
		setRoot(inRoot);
	}

	public String	getInfoDirName()
	{
		return infoDirName;
	}
	
	public String	getInfoFileName()
	{
		return infoFileName;
	}

	@Override
	public BackupServer getBackupServer(String backupDestFolder,
			Date versionTime, int incrementalLevel, User trashCanOwner,
			IndelibleLogger logger,
			BackupServerProgressIndicator progress,
			boolean readOnly) throws IOException, KeysDontMatchException
	{
		// Each call builds a new server and passes this destination and every argument through
		// unchanged.
		MacOSXLocalFSBackupServer backupServer = new MacOSXLocalFSBackupServer(this, backupDestFolder, versionTime, incrementalLevel, trashCanOwner, logger, progress, readOnly);
		return backupServer;
	}

	public String getCompressedFileExtension() {
		// Example: a password-protected destination gives ".as.gz.enc" and an unprotected one
		// gives ".as.gz".
		if (getOptions().isPasswordProtected())
			return ".as.gz.enc";
		return ".as.gz";
	}
	
	public String getEncryptedFileExtension()
	{
		return ".as.enc";
	}

	public String getKeyFileName() 
	{
		return keyFileName;
	}

	public String getFileListFileName() {
		return "files";
	}

}
