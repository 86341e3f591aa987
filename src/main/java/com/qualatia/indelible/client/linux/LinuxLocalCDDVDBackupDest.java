/*
 * CD/DVD destination that only hands out backup servers, with the root fixed at "/".
 * getBackupServer records the version time and level on the destination, then builds a
 * LinuxLocalCDDVDBackupServer for it. Info and list names and file suffixes come from
 * LinuxLocalBackupDestUtils, and the compressed suffix also depends on the password option.
 */
package com.qualatia.indelible.client.linux;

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

/**
 * CD/DVD destination on Linux; it supports backup only. A disc is read back, once burned, as a
 * LinuxLocalFSBackupDest on the mounted disc, so the info names are the same as that one's.
 */
public class LinuxLocalCDDVDBackupDest extends LocalCDDVDBackupDest implements Serializable
{
	/**
	 * Fixed serial version, so saved destinations stay readable as long as the fields stay
	 * compatible.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * The root is always "/" for this destination.
	 */
	public LinuxLocalCDDVDBackupDest()
	{
		rootPath = FilePath.getFilePath("/");
	}

	public BackupServer getBackupServer(Date versionTime, int incrementalLevel, User trashCanOwner, iGeekLogger logger,
			BackupServerProgressIndicator progress, boolean readOnly) throws IOException, KeysDontMatchException
	{
		// Puts the "/" root back when it is null, so the server is never built on a null root.
		if (rootPath == null)
			rootPath = FilePath.getFilePath("/");
		// The version time and level are stored on this destination before the server is built
		// from it.
		setVersionTime(versionTime, incrementalLevel);
		BackupServerBase backupServer = new LinuxLocalCDDVDBackupServer(this, versionTime, incrementalLevel, trashCanOwner, logger, progress, readOnly);
		return backupServer;
	}

	public RestoreServer getRestoreServer(String backupDestFolder,
			Date versionTime, int incrementalLevel, User trashCanOwner,
			InventoryID tempInventoryID, boolean deleteInventoryOnClose,
			iGeekLogger logger,
			BackupServerProgressIndicator progress, boolean readOnly) throws IOException, KeysDontMatchException
	{
		// Restoring goes through the folder destination on the mounted disc, so this always throws
		// instead of returning a server.
		throw new IllegalArgumentException("Can't do a restore with a CDDVDBackupDest");
	}

	public String toString()
	{
		return "CD/DVD";
	}

	public String getDiscInfoFileName()
	{
		return LinuxLocalBackupDestUtils.getDiscInfoFileName();
	}

	public String getInfoDirName()
	{
		return LinuxLocalBackupDestUtils.getInfoDirName();
	}

	public String getInfoFileName()
	{
		return LinuxLocalBackupDestUtils.getInfoFileName();
	}

	public String getKeyFileName()
	{
		return LinuxLocalBackupDestUtils.getKeyFileName();
	}

	public String getFileListFileName()
	{
		return LinuxLocalBackupDestUtils.getFileListFileName();
	}

	public String getCompressedFileExtension()
	{
		// Example: with password protection on this is ".gz.enc", otherwise ".gz".
		return LinuxLocalBackupDestUtils.getCompressedFileExtension(getOptions().isPasswordProtected());
	}

	public String getEncryptedFileExtension()
	{
		return LinuxLocalBackupDestUtils.getEncryptedFileExtension();
	}
}
