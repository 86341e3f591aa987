/*
 * Describes a Mac OS X CD or DVD backup destination rooted at "/". It hands out a
 * MacOSXLocalCDDVDBackupServer for backups but refuses every restore. Each name and extension it
 * reports is delegated to MacOSXLocalBackupDestUtils, the same helpers MacOSXLocalFSBackupDest
 * uses, so both destination types report identical names.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerBase;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.RestoreServer;
import com.qualatia.util.FilePath;
import com.qualatia.util.User;
import com.qualatia.util.logging.iGeekLogger;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class MacOSXLocalCDDVDBackupDest extends LocalCDDVDBackupDest implements Serializable {
	static final long serialVersionUID = -4121167213590723716L;
	static final String infoDirName = ".indelible-info";
	static final String infoFileName = "indelible-backup-dest-info.xml";
	static final String keyFileName = "indelible-keys";
	
	/**
	 * A new destination always starts rooted at "/".
	 */
	public MacOSXLocalCDDVDBackupDest(){
		rootPath = FilePath.getFilePath("/");
	}
	@Override
	public BackupServer getBackupServer(Date versionTime,
			int incrementalLevel, User trashCanOwner, iGeekLogger logger,
			BackupServerProgressIndicator progress, boolean readOnly) throws IOException, KeysDontMatchException {
		// A null root is set back to "/" before the server is built.
		if (rootPath == null)
			rootPath = FilePath.getFilePath("/");
		// The version time and level are first recorded on this destination; the same values are
		// then passed to the new server.
		setVersionTime(versionTime, incrementalLevel);
		BackupServerBase backupServer = new MacOSXLocalCDDVDBackupServer(this, versionTime, incrementalLevel, trashCanOwner, logger, progress, readOnly);
		return backupServer;
	}

	@Override
	public RestoreServer getRestoreServer(String backupDestFolder,
			Date versionTime, int incrementalLevel, User trashCanOwner,
			InventoryID tempInventoryID, boolean deleteInventoryOnClose,
			iGeekLogger logger,
			BackupServerProgressIndicator progress, boolean readOnly) throws IOException, KeysDontMatchException {
		// Restoring is not offered for this destination type; every call throws
		// IllegalArgumentException.
		throw new IllegalArgumentException("Can't do a restore with a CDDVDBackupDest");
	}
	
	public String toString()
	{
		return "CD/DVD";
	}

	public String getDiscInfoFileName()
	{
		return MacOSXLocalBackupDestUtils.getDiscInfoFileName();
	}

	@Override
	public String getInfoDirName() {
		return MacOSXLocalBackupDestUtils.getInfoDirName();
	}

	@Override
	public String getInfoFileName() {
		return MacOSXLocalBackupDestUtils.getInfoFileName();
	}

	@Override
	public String getCompressedFileExtension() {
		// The compressed-file extension depends on whether the destination is password protected.
		return MacOSXLocalBackupDestUtils.getCompressedFileExtension(getOptions().isPasswordProtected());
	}

	@Override
	public String getEncryptedFileExtension() {
		return MacOSXLocalBackupDestUtils.getEncryptedFileExtension();
	}

	@Override
	public String getKeyFileName() {
		return MacOSXLocalBackupDestUtils.getKeyFileName();
	}

	public String getFileListFileName()
	{
		return MacOSXLocalBackupDestUtils.getFileListFileName();
	}
}
