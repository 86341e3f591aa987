/*
 * Reads raw records from /dev/fsevents on one thread and hands the parsed events through
 * eventQueue to a second thread running processEventsLoop. The reader turns each record header
 * into a MacOSXTigerFSEvent subclass, lets that subclass locate its arguments, and queues it. The
 * readSystemFSEvents flag turns reading on and off. While the flag is false, the reader waits on
 * this object's monitor until startReadingSystemFSEvents notifies it. start, addFSEventListener
 * and stop share started, threadsRunning and the per-volume listener map.
 */
package com.qualatia.util.macos.macosx.fsevents.tiger;

import com.qualatia.util.BitTwiddle;
import com.qualatia.util.FilePath;
import com.qualatia.util.ObjectQueue;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.fsevents.FSEventListener;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.macos.macosx.fsevents.ListenerInfo;
import com.qualatia.util.macos.macosx.fsevents.MacOSXFSEventsProcessor;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeFSEventsRoutines;
import com.qualatia.util.rules.Rule;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MacOSXTigerFSEventsProcessor extends MacOSXFSEventsProcessor
{
	private FileDescriptor eventsFD;
	private FileInputStream eventsFIS;

	private MacOSXNativeFSEventsRoutines nativeRoutines;
	/**
	 * started records that start has run, and threadsRunning makes sure the two threads and the
	 * queue are created only once.
	 */
	private boolean started;
	private boolean threadsRunning;
	private Thread processThread, readThread;
	
	public MacOSXTigerFSEventsProcessor()
	{
		super();
		nativeRoutines = new MacOSXNativeFSEventsRoutines();
	}

	
	public void start()
	{
		if (started)
			return;	// Already started
		started = true;
		// With no listeners no threads are launched; a listener added later starts them through
		// startReadingSystemFSEvents.
		if (volumeListeners.size() > 0)
		{
			launchThreads();
			// launchThreads replaces eventQueue, so the dropped-events marker is added afterwards
			// to land in the live queue. The uptime is compared with 1000 * 60 in the units
			// getSystemUptime returns.
			if (SystemInfo.getSystemInfo().getSystemUptime() > 1000 * 60)
			{
				logger.error(new ErrorLogMessage("FS Events processor starting up after system boot - assuming that events have been dropped"));
				eventQueue.addObject(new MacOSXEventsDroppedFSEvent(0));
			}
		}
	}
	
	private synchronized void launchThreads()
	{
		if (threadsRunning)
			return;
		threadsRunning = true;
		eventQueue = new ObjectQueue<MacOSXTigerFSEvent>(4096);
		processThread = new Thread(new Runnable()
		{
			
			public void run()
			{
				try
				{
					processEventsLoop();
				}
				catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("Unexpected exception in FS events processing thread"), t);
				}
			}
		}, "MacOSXFSEventsProcessor");
		readThread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					readEventsLoop();
				}
				catch (Throwable t)
				{
					logger.error(new ErrorLogMessage("Unexpected exception in FS events processing thread"), t);
				}
			}
		}, "MacOSXFSEventsReader");
		// The reader starts first and at maximum priority; both runnables catch Throwable, so a
		// failure is logged.
		readThread.setPriority(Thread.MAX_PRIORITY);
		readThread.start();
		processThread.start();
	}
    
	public synchronized void stopReadingSystemFSEvents()
	{
		// The reader sees this only after its current read returns; it then closes the stream and
		// waits on this object.
		readSystemFSEvents = false;
	}

	public synchronized void addFSEventListener(Volume listenVolume, FilePath listenPath, Rule includeRules[], Rule excludeRules[], FSEventListener listener)
    {
		ArrayList<ListenerInfo>listeners = volumeListeners.get(listenVolume);
		if (listeners == null)
		{
			listeners = new ArrayList<ListenerInfo>();
			volumeListeners.put(listenVolume, listeners);
		}
		ListenerInfo listenerInfo = new ListenerInfo();
		listenerInfo.listenVolume = listenVolume;
		// The listen path is resolved as a child of the volume root, so callers pass it relative
		// to that root.
		listenerInfo.listenPath = listenVolume.getRoot().getFilePath().getChild(listenPath);
		listenerInfo.includeRules = includeRules;
		listenerInfo.excludeRules = excludeRules;
		listenerInfo.listener = listener;
		listeners.add(listenerInfo);

		// Before start, listeners only accumulate, and start later launches the threads for them.
		if (started)
			startReadingSystemFSEvents();
		logger.debug(new DebugLogMessage("Added FSEventListener for volume {0}", new Serializable[]{listenVolume.getVolumeName()}));
    }
	
	private void startReadingSystemFSEvents()
	{
		launchThreads();

		// The flag is set before notifyAll so that a reader woken from wait sees true and reopens
		// the device. The reader checks the flag and waits inside one synchronized block, so this
		// notify cannot fall between the two.
		readSystemFSEvents = true;
		synchronized(this)
		{
			notifyAll();
		}
	}
	
	
	private static int kMinBufSize = 16384;
	private void readEventsLoop()
	{
		try
		{
			while (true)	// Outer loop reopens the events device
			{
				int sequentialErrors = 0;
				int bufSize = kMinBufSize;

				int eventsActions[] = new int[9];

				eventsFD = nativeRoutines.setupFSEventsFD("/dev/fsevents", eventsActions, 512);	
				eventsFIS = new FileInputStream(eventsFD);
				while (readSystemFSEvents)
				{
					try
					{
						byte inBuf[] = new byte[bufSize];

						// The buffer resizes in 1024-byte steps. At 16384 bytes, a 15500-byte read
						// grows it to 17408, and a later 10000-byte read shrinks it back to 16384.
						// It never drops below kMinBufSize.
						int bytesRead = eventsFIS.read(inBuf);
						if (bytesRead > bufSize - 1024)
							bufSize += 1024;
						else
							if (bytesRead < bufSize && bufSize > kMinBufSize)
								bufSize -= 1024;
						// A negative count increments sequentialErrors, and the eleventh failure
						// in a row clears the flag, which ends the inner loop.
						if (bytesRead < 0)
						{
							// Bad read of some sort
							sequentialErrors ++;

                            if (sequentialErrors > 10)
                            {
                            	// Something is probably broken.  Exit the loop which will close the events fd and re-open it.
                            	Logger.getLogger(getClass()).error(new ErrorLogMessage("Got too many sequential errors reading events - exiting events reader thread"));
                            	stopReadingSystemFSEvents();
                            }
						}
						else
						{
							sequentialErrors = 0;
							// Each event starts with a 4-byte code and a 4-byte process id,
							// followed by argument records that initFromBuffer consumes.
							int curOffset = 0;
							while (curOffset < bytesRead)
							{
								int curEventCode = BitTwiddle.nativeByteArrayToInt(inBuf, curOffset);
								curOffset += 4;
								int curProcessID = BitTwiddle.nativeByteArrayToInt(inBuf, curOffset);
								curOffset += 4;

								MacOSXTigerFSEvent event = null;
								switch(curEventCode)
								{
								case 8:	// Chown
									event = new MacOSXChownFSEvent(curProcessID);
									break;
								case 4:	// Content modified
									event = new MacOSXContentModifiedFSEvent(curProcessID);
									break;
								case 7:	// Create dir
									event = new MacOSXCreateDirFSEvent(curProcessID);
									break;
								case 0:	// Create file
									event = new MacOSXCreateFileFSEvent(curProcessID);
									break;
								case 1:	// Delete
									event = new MacOSXDeleteFSEvent(curProcessID);
									break;
								case 6:	// Finder info changed
									event = new MacOSXFinderInfoChangedFSEvent(curProcessID);
									break;
								case 3:	// Rename
									event = new MacOSXRenameFSEvent(curProcessID);
									break;
								case 2:	// Stat changed
									event = new MacOSXStatChangedFSEvent(curProcessID);
									break;
								case 999:	// Events dropped
									event = new MacOSXEventsDroppedFSEvent(curProcessID);
									logger.error("Dropped FS Events");
									break;
								default:
									break;
								}
								// Unrecognised codes still get an event object, so their argument
								// records are skipped and the offset moves past them.
								if (event == null)
									event = new MacOSXUnknownFSEvent(curProcessID);
								try
								{
									// If parsing throws, curOffset keeps the position after the
									// pid, and the partly read event is still queued.
									curOffset = event.initFromBuffer(inBuf, curOffset);
								}
								catch (Throwable t)
								{
									System.err.println("Caught exception reading event type " + curEventCode);
									t.printStackTrace();
								}
								this.eventQueue.addObject(event);
							}
						}
					}
					catch (IOException ioe)
					{
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), ioe);
					}
				}
				eventsFIS.close();
				synchronized(this)
				{
					// Checking and waiting under the same lock pairs with
					// startReadingSystemFSEvents, and an interrupt while waiting ends the thread.
					if (!readSystemFSEvents)
					{

						try
						{
							this.wait();
						}
						catch (InterruptedException e)
						{
							return;
						}
					}
				}
			}
		}
		catch (Throwable t)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Events reader caught error, exiting"), t);
		}
		finally
		{
			// On any exit the queue is closed and the field cleared, and the stream is closed once
			// more.
			eventQueue.close();
			eventQueue = null;
			if (eventsFIS != null)
				try
				{
					eventsFIS.close();
				}
				catch(IOException e)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
		}
	}    

	/**
	 * Closes the queue, ends the reader, and waits for the processing thread to finish.
	 */
	public void stop()
	{
		// stop leaves started and threadsRunning set, so a later start or launchThreads returns at
		// once.
		readSystemFSEvents = false;
		try
		{
			if (eventQueue != null)
				eventQueue.close();
			if (readThread != null)
				readThread.interrupt();
			if (processThread != null && processThread.isAlive())
			{
				synchronized (this)
				{
					this.notifyAll();
				}
				processThread.join();
			}
		}
		catch (InterruptedException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}		
	}
}
