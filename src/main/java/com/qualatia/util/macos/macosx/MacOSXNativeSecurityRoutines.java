package com.qualatia.util.macos.macosx;

/**
 * The static block loads the native library before executeAsRoot can be called.
 */
public class MacOSXNativeSecurityRoutines
{
	static {
		MacOSXSystemInfo.loadNative();
	}
	
	
	public MacOSXNativeSecurityRoutines()
	{
		// Force the native routines to get loaded
	}

	public native int executeAsRoot(String command, String [] argArray);
}
