package com.qualatia.util.macos.macosx.fsevents;

import com.qualatia.util.FilePath;
import com.qualatia.util.fsevents.FSEvent;

/**
 * A file system change reported by Mac OS X: the event code (0 create file, 1 delete, 2 stat
 * changed, 3 rename, 4 content modified, 6 Finder info changed, 7 create dir, 8 chown, 999 events
 * dropped) and the process that caused it.
 */
public abstract class MacOSXFSEvent implements FSEvent
{
	private int eventType;
	private int pid;
	protected FilePath cachedFilePath;

	public MacOSXFSEvent(int eventType, int pid)
	{
		this.eventType = eventType;
		this.pid = pid;
	}

	public int getEventType()
	{
		return eventType;
	}

	public int getPid()
	{
		return pid;
	}

	/**
	 * The path the event happened to; null for events that carry none.
	 */
	public abstract FilePath getPath();
}
