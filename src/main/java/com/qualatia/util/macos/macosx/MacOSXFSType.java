package com.qualatia.util.macos.macosx;

/**
 * A file system type: the name statfs reports (f_fstypename) and a name to show the user.
 */
public class MacOSXFSType
{
	private String fsTypeName;
	private String displayName;

	public MacOSXFSType(String fsTypeName, String displayName)
	{
		this.fsTypeName = fsTypeName;
		this.displayName = displayName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String toString()
	{
		return displayName;
	}
}
