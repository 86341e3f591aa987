/*
 * Declares static native entry points; the static initializer calls MacOSXSystemInfo.loadNative
 * when the class is first initialized, before either native method runs.
 */
package com.qualatia.util.macos.macosx.diskarbclient;

import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

public class DiskArbitrationNativeRoutines
{
	static
	{
		MacOSXSystemInfo.loadNative();
	}

	public DiskArbitrationNativeRoutines()
	{
		super();
	}
	public static native void runDiskArbLoop(
    DiskArbitrationClient     diskArbitrationClient
    );
	
	public static native int DiskArbRequestMount_auto(
    String    bsdName
    );

}
