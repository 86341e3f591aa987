/*
 * Describes a Mac OS X local file system backup destination, rooted either at one ClientFile or at
 * a VolumeSet. Backups always go through a new MacOSXLocalFSBackupServer. Restores use
 * LocalMultiVolumeRestoreServer when the master info directory holds a discinfo file, and a
 * MacOSXLocalFSBackupServer otherwise. File names and extensions come from
 * MacOSXLocalBackupDestUtils, as for the CD/DVD destination.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.mediasets.VolumeSet;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.server.BackupServer;
import com.qualatia.indelible.server.BackupServerProgressIndicator;
import com.qualatia.indelible.server.LocalMultiVolumeRestoreServer;
import com.qualatia.indelible.server.RestoreServer;
import com.qualatia.util.ClientFile;
import com.qualatia.util.User;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class MacOSXLocalFSBackupDest extends LocalFSBackupDest implements Serializable
{
	static final long serialVersionUID = 5439444452336319130L;
	/**
	 * Builds a destination on a single root directory.
	 */
	public MacOSXLocalFSBackupDest(ClientFile inRoot)
	{
		super();
		setRoot(inRoot);
	}
	
	public BackupServer getBackupServer(Date versionTime, int incrementalLevel,
			User trashCanOwner, iGeekLogger logger, BackupServerProgressIndicator progress, boolean readOnly) throws IOException, KeysDontMatchException
	{
		MacOSXLocalFSBackupServer backupServer = new MacOSXLocalFSBackupServer(this, versionTime, incrementalLevel, trashCanOwner, logger, progress, readOnly);
		return backupServer;
	}

	@Override
	public RestoreServer getRestoreServer(String backupDestFolder,
			Date versionTime, int incrementalLevel, User trashCanOwner,
			InventoryID tempInventoryID, boolean deleteInventoryOnClose,
			iGeekLogger logger,
			BackupServerProgressIndicator progress, boolean readOnly) throws IOException, KeysDontMatchException {
		// A discinfo file in the master info directory selects the multi-volume restore path. That
		// server receives this destination, the progress indicator, the logger and the inventory
		// settings.
		if (getMasterInfoDir().getChild("discinfo").isFile())
		{
			try {
				return new LocalMultiVolumeRestoreServer(this, progress, logger, tempInventoryID, deleteInventoryOnClose, null);
			} catch (AbortedException e) {
				// An abort while building the multi-volume server is printed, then rethrown as an
				// IOException with the cause attached, to fit the method's declared exceptions.
				e.printStackTrace();
				throw new IOException("Multi-volume restore server creation aborted", e);
			}
		}
		// Without discinfo, the same server class used for backups performs the restore, built
		// with the given version, level and read-only flag.
		MacOSXLocalFSBackupServer backupServer = new MacOSXLocalFSBackupServer(this, versionTime, incrementalLevel, trashCanOwner, logger, progress, readOnly);
		return backupServer;
	}

	/**
	 * Builds a destination spanning a set of volumes instead of a single root.
	 */
	public MacOSXLocalFSBackupDest(VolumeSet inSet)
	{
		super();
		setVolumeSet(inSet);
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
		// The extension differs for password-protected destinations.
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

	public String getDiscInfoFileName()
	{
		return MacOSXLocalBackupDestUtils.getDiscInfoFileName();
	}
}
