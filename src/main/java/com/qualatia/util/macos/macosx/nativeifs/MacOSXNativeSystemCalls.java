package com.qualatia.util.macos.macosx.nativeifs;

import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

/**
 * Direct bindings to the Darwin user and group ID system calls. Each set call returns the call's
 * int status (0 for success).
 */
public final class MacOSXNativeSystemCalls
{
	static
	{
		MacOSXSystemInfo.loadNative();
	}

	public static native int getuid();
	public static native int geteuid();
	public static native int getgid();
	public static native int getegid();
	public static native int setuid(int uid);
	public static native int seteuid(int euid);
	public static native int setegid(int egid);
}
