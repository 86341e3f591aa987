package com.qualatia.indelible.client.linux;

import com.qualatia.indelible.client.LocalBackupDestUtils;

/**
 * Suffixes of the files that Linux local destinations (folders and discs) store. Files are stored
 * as plain files, hence no format suffix before ".gz" and ".enc". A disc, once burned, is read
 * back as a folder destination.
 */
public class LinuxLocalBackupDestUtils extends LocalBackupDestUtils
{
	public static String getEncryptedFileExtension()
	{
		return ".enc";
	}

	/**
	 * On a password-protected destination compressed files are encrypted too.
	 */
	public static String getCompressedFileExtension(boolean passwordProtected)
	{
		if (passwordProtected)
			return ".gz.enc";
		return ".gz";
	}
}
