package com.qualatia.indelible.client;

import com.qualatia.indelible.server.BackupDest;

/**
 * A destination on an Indelible server volume or in the Indelible cloud.
 */
public abstract class IndelibleFSBackupDest extends BackupDest
{
	private static final long serialVersionUID = 1L;

	/**
	 * The server holding the volume; null for a cloud volume.
	 */
	public abstract String getIndelibleFSServerID();
}
