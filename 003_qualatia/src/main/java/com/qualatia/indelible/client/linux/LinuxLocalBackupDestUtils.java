package com.qualatia.indelible.client.linux;

/**
 * Names of the files and folders that Linux local destinations (folders and discs) keep. Files
 * are stored as plain files, hence no format suffix before ".gz" and ".enc". A disc, once burned,
 * is read back as a folder destination, so both kinds must use these same names.
 */
public class LinuxLocalBackupDestUtils
{
	public static String getInfoDirName()
	{
		return ".indelible-info";
	}

	public static String getInfoFileName()
	{
		return "info.xml";
	}

	public static String getKeyFileName()
	{
		return "keys";
	}

	public static String getFileListFileName()
	{
		return "files";
	}

	public static String getDiscInfoFileName()
	{
		return "discinfo";
	}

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
