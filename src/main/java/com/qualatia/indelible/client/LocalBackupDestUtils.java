package com.qualatia.indelible.client;

/**
 * Names of the files and folders that local destinations (folders and discs) keep, the same on
 * every platform. Each platform's utilities add the suffixes of its stored files.
 */
public class LocalBackupDestUtils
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
}
