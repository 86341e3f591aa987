package com.qualatia.util.fsevents;

import com.qualatia.util.FilePath;
import com.qualatia.util.Volume;
import com.qualatia.util.rules.Rule;

/**
 * Watches file systems and hands their changes to listeners. A listener is added for a path
 * (relative to its volume's root) and gets the events for files there that the include rules and
 * not the exclude rules select.
 */
public abstract class FSEventsProcessor
{
	public abstract void addFSEventListener(Volume listenVolume, FilePath listenPath, Rule includeRules[], Rule excludeRules[], FSEventListener listener);
	public abstract void removeFSEventListener(FSEventListener listener);
	public abstract void start();
	public abstract void stop();
}
