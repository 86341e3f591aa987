/*
 * Describes a local CD or DVD backup target on Windows that needs no remote backup server and
 * whose text form is "CD/DVD". It returns null for every file name, extension and volume utility
 * it is asked for.
 */
package com.qualatia.indelible.client.windows;

import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.server.LocalFSVolumeUtils;

public class WindowsLocalCDDVDBackupDest extends LocalCDDVDBackupDest
{

	/**
	 * A fixed version id keeps serialized instances compatible as long as the class stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 4174022905924782200L;

	public WindowsLocalCDDVDBackupDest()
	{
	}

	@Override
	public String getCompressedFileExtension()
	{
		return null;
	}

	@Override
	public String getEncryptedFileExtension()
	{
		return null;
	}

	@Override
	public String getFileListFileName()
	{
		return null;
	}

	@Override
	public String getInfoDirName()
	{
		return null;
	}

	@Override
	public String getInfoFileName()
	{
		return null;
	}
	
	@Override
	public String getDiscInfoFileName()
	{
		return null;
	}

	@Override
	public String getKeyFileName()
	{
		return null;
	}

	@Override
	protected LocalFSVolumeUtils getVolumeUtils()
	{
		return null;
	}

	@Override
	public boolean needsRemoteBackupServer()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return "CD/DVD";
	}

}
