package com.qualatia.util.macos.macosx.nativeifs;

import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

import java.io.FileDescriptor;

/**
 * Binding to the Mac OS X 10.4 file system events device.
 */
public class MacOSXNativeFSEventsRoutines
{
	static
	{
		MacOSXSystemInfo.loadNative();
	}

	public MacOSXNativeFSEventsRoutines()
	{
	}

	/**
	 * Opens the events device (e.g. /dev/fsevents), clones a descriptor with the given per-event
	 * actions and event queue depth, and returns it for reading.
	 */
	public native FileDescriptor setupFSEventsFD(String devicePath, int [] eventActions, int eventQueueDepth);
}
