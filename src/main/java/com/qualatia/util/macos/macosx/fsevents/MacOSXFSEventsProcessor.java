package com.qualatia.util.macos.macosx.fsevents;

import com.qualatia.util.FilePath;
import com.qualatia.util.ObjectQueue;
import com.qualatia.util.Volume;
import com.qualatia.util.fsevents.FSEventListener;
import com.qualatia.util.fsevents.FSEventsProcessor;
import com.qualatia.util.logging.ErrorLogMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Hands the file system events read from Mac OS X to the listeners registered per volume. A
 * subclass reads the events into eventQueue; processEventsLoop delivers them.
 */
public abstract class MacOSXFSEventsProcessor extends FSEventsProcessor
{
	protected Logger logger;
	protected HashMap<Volume, ArrayList<ListenerInfo>> volumeListeners = new HashMap<Volume, ArrayList<ListenerInfo>>();
	protected ObjectQueue eventQueue;
	protected volatile boolean readSystemFSEvents;

	public MacOSXFSEventsProcessor()
	{
		logger = Logger.getLogger(getClass());
	}

	public synchronized void removeFSEventListener(FSEventListener removeListener)
	{
		Iterator<ArrayList<ListenerInfo>> listsIterator = volumeListeners.values().iterator();
		while (listsIterator.hasNext())
		{
			ArrayList<ListenerInfo> curList = listsIterator.next();
			Iterator<ListenerInfo> infoIterator = curList.iterator();
			while (infoIterator.hasNext())
			{
				if (infoIterator.next().listener == removeListener)
					infoIterator.remove();
			}
			if (curList.size() == 0)
				listsIterator.remove();
		}
	}

	/**
	 * Takes events from the queue until it is closed. An event goes to every listener watching a
	 * path that holds the event's path; an event without a path (events were dropped) goes to all.
	 */
	protected void processEventsLoop()
	{
		ObjectQueue queue = eventQueue;
		Object curObject;
		while (queue != null && (curObject = queue.getObject()) != null)
		{
			MacOSXFSEvent curEvent = (MacOSXFSEvent)curObject;
			FilePath eventPath = curEvent.getPath();
			ArrayList<ListenerInfo> deliverTo = new ArrayList<ListenerInfo>();
			synchronized(this)
			{
				Iterator<ArrayList<ListenerInfo>> listsIterator = volumeListeners.values().iterator();
				while (listsIterator.hasNext())
				{
					Iterator<ListenerInfo> infoIterator = listsIterator.next().iterator();
					while (infoIterator.hasNext())
					{
						ListenerInfo curInfo = infoIterator.next();
						if (eventPath == null || eventPath.startsWith(curInfo.listenPath))
							deliverTo.add(curInfo);
					}
				}
			}
			for (int curInfoNum = 0; curInfoNum < deliverTo.size(); curInfoNum++)
			{
				try
				{
					deliverTo.get(curInfoNum).listener.handleFSEvent(curEvent);
				}
				catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("FS event listener failed handling event"), t);
				}
			}
		}
	}
}
