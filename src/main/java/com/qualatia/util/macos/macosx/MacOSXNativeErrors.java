package com.qualatia.util.macos.macosx;

/**
 * Darwin errno values returned by the native system calls.
 */
public final class MacOSXNativeErrors
{
	public static final int ENOENT = 2;		/* No such file or directory */
}
