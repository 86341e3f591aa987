package com.qualatia.indelible.client.executor.macosx;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.executor.BackupSetFSEventListener;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.indelible.client.operationqueue.FileCopyQueue;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.fsevents.FSEvent;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.macos.macosx.MacOSXFilePath;
import com.qualatia.util.macos.macosx.fsevents.MacOSXFSEvent;
import com.qualatia.util.macos.macosx.fsevents.tiger.MacOSXRenameFSEvent;

import java.io.IOException;
import java.io.Serializable;

/**
 * Turns file system events for one backup set into queued file operations, and skips an event that
 * repeats the previous path and type.
 */
public class MacOSXBackupSetFSEventListener extends BackupSetFSEventListener
{
	protected boolean fsStreamEvents;
	
	public MacOSXBackupSetFSEventListener(FastStartManager inFsm, BackupSet inBackupSet, FileCopyQueue inFileOpQueue, Volume monitorVolume, FilePath startPath)
	{
		// The start path is resolved under the volume root with symlinks normalized, then made
		// relative to the root again, so the base class gets a root-relative path.
		super(inFsm, inBackupSet, inFileOpQueue, monitorVolume, ((MacOSXFilePath)monitorVolume.getRoot().getFilePath().getChild(startPath)).normalizeSymlinks().getPathRelativeTo(monitorVolume.getRoot().getFilePath()));
		// Only when this flag is set does an event on a directory also queue that directory's
		// plain files.
		if (SystemInfo.getSystemInfo().getOsMajorVersion() > 10 || (SystemInfo.getSystemInfo().getOsMajorVersion() == 10 && SystemInfo.getSystemInfo().getOsMinorVersion() >= 5))
			fsStreamEvents = true;
	}

    public void handleFSEvent(FSEvent eventToHandle)
    {
        // Only MacOSXFSEvent is accepted; any other event type throws ClassCastException here.
        MacOSXFSEvent event = (MacOSXFSEvent)eventToHandle;
        
        // Event type 999 signals that events were dropped
        if (event.getEventType() == 999)
        {
        	// A dropped-events signal is not recorded as the previous event, so the event after it
        	// is never skipped as a repeat.
        	eventsDropped(eventToHandle);
        	return;
        }
        FilePath curPath = event.getPath();
        // Check to see if this is the same event we got last time, in which case we don't have to process again
        if (previousPath != null)
        {
            // Only back-to-back repeats are skipped; the same path with a different event type is
            // processed again.
            if (previousEventType == event.getEventType() && previousPath.equals(curPath))
            {
                // Skip duplicate path and event code
                return;
            }
        }
        if (curPath != null)
        {
            ClientFile fileToAdd = null;
            switch (event.getEventType())
            {
                case 0:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    try
                    {
                        fileToAdd = SystemInfo.getSystemInfo().getClientFileForPath(curPath);
                        if (fileToAdd != null)
                            queueFile(curPath, fileToAdd);	// Queue the base op for immediate execution
                        if (fsStreamEvents && fileToAdd != null && fileToAdd.isDirectory())
                        {
                        	// Only one level is queued: files directly inside the directory, not
                        	// subdirectories or their contents.
                        	ClientFile [] children = fileToAdd.listClientFiles();
                        	for (int curChildNum = 0; curChildNum < children.length; curChildNum++)
                        	{
                        		ClientFile curChild = children[curChildNum];
                        		if (!curChild.isDirectory())
                        			queueFile(curChild.getFilePath(), curChild);
                        	}
                        }
                    }
                    catch (IOException e)
                    {
                        logger.debug(new DebugLogMessage("Got IOException getting client file for {0}, probably file was deleted immediately after another op", curPath.toString()), e);
                    }
                    break;
                case 1:
                    try
                    {
                        // The parent is queued instead of the path itself, and the parent is what
                        // gets remembered as the previous path.
                        curPath = curPath.getParent();  // Send the parent
                        fileToAdd = SystemInfo.getSystemInfo().getClientFileForPath(curPath);
                        if (fileToAdd != null)
                            queueFile(curPath, fileToAdd);

                    }
                    catch (IOException e)
                    {
                        logger.debug(new DebugLogMessage("Got IOException getting client file for {0}, probably file was deleted immediately after another op", curPath.toString()), e);
                    }
                    break;
                case 3:
                    try
                    {
                        curPath = curPath.getParent();  // Send the parent
                        fileToAdd = SystemInfo.getSystemInfo().getClientFileForPath(curPath);
                        if (fileToAdd != null)
                            queueFile(curPath, fileToAdd);
						// Type 3 must be a rename event; its destination is queued only when it
						// lies under backupSrcPath.
						MacOSXRenameFSEvent renameFSEvent = (MacOSXRenameFSEvent) event;
                        FilePath destPath = renameFSEvent.getDestPath();
                        if (destPath.startsWith(backupSrcPath))
                        {
                            fileToAdd = SystemInfo.getSystemInfo().getClientFileForPath(destPath);
                            if (fileToAdd != null)
                                queueFile(destPath, fileToAdd);
                        }
                    }
                    catch (IOException e)
                    {
                        logger.debug(new DebugLogMessage("Got IOException getting client file for {0}, probably file was deleted immediately after another op", curPath.toString()), e);
                    }
                    break;
            }
            // When nothing was queued (lookup returned null, IOException, or an unhandled type),
            // the previous event is left unchanged so an identical event is retried.
            if (fileToAdd == null)
                return;
        }
        // A null path is stored too, which turns off the repeat check for the next event.
        previousPath = curPath;
        previousEventType = event.getEventType();

    }

}
