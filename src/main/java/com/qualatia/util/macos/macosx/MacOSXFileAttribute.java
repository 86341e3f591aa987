package com.qualatia.util.macos.macosx;

/**
 * getattrlist() file attribute bits (ATTR_FILE_*), as in Darwin's sys/attr.h.
 */
public final class MacOSXFileAttribute
{
	public static final int ATTR_FILE_DATALENGTH = 0x00000200;
	public static final int ATTR_FILE_RSRCLENGTH = 0x00001000;

	private MacOSXFileAttribute()
	{
	}
}
