/*
 * Holds the bit flags for the common-attribute group of an attribute request. Each constant is a
 * distinct single bit, so ORing them builds one mask, e.g. ATTR_CMN_CRTIME | ATTR_CMN_MODTIME
 * gives 0x00000600.
 */
package com.qualatia.util.macos.macosx;

/**
 * getattrlist()/setattrlist() common attribute bits (ATTR_CMN_*), as in Darwin's sys/attr.h.
 */
public final class MacOSXCommonAttribute
{
	public static final int ATTR_CMN_CRTIME = 0x00000200;
	public static final int ATTR_CMN_MODTIME = 0x00000400;
	public static final int ATTR_CMN_ACCTIME = 0x00001000;
	public static final int ATTR_CMN_BKUPTIME = 0x00002000;
	public static final int ATTR_CMN_FNDRINFO = 0x00004000;
	public static final int ATTR_CMN_OWNERID = 0x00008000;
	public static final int ATTR_CMN_GRPID = 0x00010000;
	public static final int ATTR_CMN_ACCESSMASK = 0x00020000;

	/**
	 * The private constructor means the constants are used only through the class name.
	 */
	private MacOSXCommonAttribute()
	{
	}
}
