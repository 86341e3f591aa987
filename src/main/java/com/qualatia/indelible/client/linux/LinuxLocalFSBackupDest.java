package com.qualatia.indelible.client.linux;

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
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * Local file-system destination on Linux; serves both backup and restore through
 * LinuxLocalFSBackupServer unless it holds a multi-volume set. Files are stored as plain files
 * (gzip compressed and/or encrypted when the destination asks for it).
 */
public class LinuxLocalFSBackupDest extends LocalFSBackupDest implements Serializable
{
	static final long serialVersionUID = 1L;
	
	/**
	 * Destination rooted at a single directory; the other constructor takes a VolumeSet instead.
	 */
	public LinuxLocalFSBackupDest(ClientFile inRoot)
	{
		super();
		setRoot(inRoot);
	}
	
	public LinuxLocalFSBackupDest(VolumeSet inSet)
	{
		super();
		setVolumeSet(inSet);
	}
	
	public BackupServer getBackupServer(Date versionTime, int incrementalLevel,
			User trashCanOwner, iGeekLogger logger, BackupServerProgressIndicator progress, boolean readOnly) throws IOException, KeysDontMatchException
	{
		LinuxLocalFSBackupServer backupServer = new LinuxLocalFSBackupServer(this, versionTime, incrementalLevel, trashCanOwner, logger, progress, readOnly);
		return backupServer;
	}

	public RestoreServer getRestoreServer(String backupDestFolder,
			Date versionTime, int incrementalLevel, User trashCanOwner,
			InventoryID tempInventoryID, boolean deleteInventoryOnClose,
			iGeekLogger logger,
			BackupServerProgressIndicator progress, boolean readOnly) throws IOException, KeysDontMatchException
	{
		// A disc info file in the master info directory marks a multi-volume backup, which needs
		// LocalMultiVolumeRestoreServer.
		if (getMasterInfoDir().getChild(getDiscInfoFileName()).isFile())
		{
			try {
				return new LocalMultiVolumeRestoreServer(this, progress, logger, tempInventoryID, deleteInventoryOnClose, null);
			} catch (AbortedException e) {
				logger.error(new ErrorLogMessage("Caught exception"), e);
				throw new IOException("Restore aborted", e);
			}
		}
		// Backup and restore share the same server class; readOnly decides whether it may write.
		LinuxLocalFSBackupServer backupServer = new LinuxLocalFSBackupServer(this, versionTime, incrementalLevel, trashCanOwner, logger, progress, readOnly);
		return backupServer;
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

	public String getDiscInfoFileName()
	{
		return LinuxLocalBackupDestUtils.getDiscInfoFileName();
	}

	public String getCompressedFileExtension()
	{
		return LinuxLocalBackupDestUtils.getCompressedFileExtension(getOptions().isPasswordProtected());
	}

	public String getEncryptedFileExtension()
	{
		return LinuxLocalBackupDestUtils.getEncryptedFileExtension();
	}
}
