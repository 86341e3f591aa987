package com.qualatia.util.fsevents;

/**
 * Registered with SystemInfo.addFileStateChangedListener for one file.
 */
public interface FileStateChangedEventListener
{
	public void fileStateChanged(FileStateChangedEvent event);
}
