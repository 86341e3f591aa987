package com.qualatia.indelible.client.macos.macosx;

/**
 * Names of the files and folders that Mac OS X local destinations (folders and discs) keep. Files
 * are stored in AppleSingle form, hence the ".as" in the stored names.
 */
public class MacOSXLocalBackupDestUtils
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
