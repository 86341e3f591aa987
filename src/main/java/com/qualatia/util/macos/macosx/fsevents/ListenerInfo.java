package com.qualatia.util.macos.macosx.fsevents;

import com.qualatia.util.FilePath;
import com.qualatia.util.Volume;
import com.qualatia.util.fsevents.FSEventListener;
import com.qualatia.util.rules.Rule;

/**
 * One registered listener: the absolute path it watches on its volume, and its rules.
 */
public class ListenerInfo
{
	public FSEventListener listener;
	public Volume listenVolume;
	public FilePath listenPath;
	public Rule [] includeRules;
	public Rule [] excludeRules;
}
