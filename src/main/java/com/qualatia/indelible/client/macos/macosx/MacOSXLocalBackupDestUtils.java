package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.LocalBackupDestUtils;

/**
 * Suffixes of the files that Mac OS X local destinations (folders and discs) store. Files are
 * stored in AppleSingle form, hence the ".as" in the stored names.
 */
public class MacOSXLocalBackupDestUtils extends LocalBackupDestUtils
{
	public static String getEncryptedFileExtension()
	{
		return ".as.enc";
	}

	/**
	 * On a password-protected destination compressed files are encrypted too.
	 */
	public static String getCompressedFileExtension(boolean passwordProtected)
	{
		if (passwordProtected)
			return ".as.gz.enc";
		return ".as.gz";
	}
}
