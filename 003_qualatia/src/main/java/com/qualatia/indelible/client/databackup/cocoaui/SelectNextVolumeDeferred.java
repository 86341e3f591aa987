/*
 * Lets the user pick a directory in a native open panel, checks that it belongs to the expected
 * set of backup media, and hands the result to a thread waiting for it. fireDeferredEvents calls
 * the subclass's showOpenPanel, which goes through uiThreadSelectNextVolumeForRestore to configure
 * and begin the panel; the panel's result then arrives in openFinished. openFinished judges the
 * directory with shouldDirectoryBeUsed, which reads the volume's discinfo through loadDiscInfo. On
 * a rejected or unreadable directory it shows an alert and calls selectNextVolume to ask again;
 * otherwise it sets dialogCompleted and wakes the threads blocked in getSelectedVolume. Subclasses
 * must fill volumeNames, validMediaIDs and validMediaIDHash before a choice is checked.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CocoaNativeObjectBase;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.SelectNextVolumeDeferredNative;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.indelible.server.DiscInfo;
import com.qualatia.indelible.server.DiscInfoParseHandler;
import com.qualatia.util.ClientFile;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.xmlserial.XMLDocParser;

import java.beans.PropertyVetoException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EventObject;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

public abstract class SelectNextVolumeDeferred extends DeferredEventProcessor 
{
	protected String [] volumeNames;
	protected MediaID [] validMediaIDs;
	/**
	 * Keys are the media IDs this picker accepts and the values are ignored, so only key presence
	 * decides; shouldDirectoryBeUsed reads it without a null check, so a subclass must set it
	 * first.
	 */
	protected Hashtable validMediaIDHash;
	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * Result codes of shouldDirectoryBeUsed, which openFinished switches on.
	 */
	protected static final int kDirectoryOK = 0;
	protected static final int kDirectoryNotPartOfSet = 1;
	protected static final int kErrorReadingInfo = 2;

    /**
     * Guarded by this object's monitor; getSelectedVolume waits until openFinished sets it.
     */
    protected boolean dialogCompleted;
    /**
     * Holds the accepted directory, or null after a cancel or a read error.
     */
    protected ClientFile selectedVolume;
    protected SelectNextVolumeDeferredNative nativeView;
    public SelectNextVolumeDeferred(CocoaMVCFactory inChecker)
    {
        super(inChecker);
        this.nativeView = new SelectNextVolumeDeferredNative(this);
    }

    public void fireDeferredEvent() 
    {
    	fireDeferredEvents();
    }
    
	@Override
	public synchronized void fireDeferredEvents()
    {
		showOpenPanel();
    }

	/**
	 * Only fireDeferredEvents matters for this processor, so the plain, vetoable and notify
	 * callbacks do nothing.
	 */
	@Override
	public void fireEvent(EventObject eventToFire) {
	}

	@Override
	public void fireVetoableEvent(EventObject eventToFire)
			throws PropertyVetoException {
	}

	@Override
	public void notifyFiringThread() {
	}

	
	protected abstract void showOpenPanel();

	/**
	 * Finds the file "discinfo" in the destination's master info directory and parses it as XML
	 * with root element "discInfo". A missing directory or file raises IOException. The pauser may
	 * be null, as shouldDirectoryBeUsed passes.
	 */
	protected DiscInfo loadDiscInfo(LocalFSBackupDest destToRestoreFrom, PauserControlleeIF pauser) throws IOException, AbortedException 
	{
		ClientFile masterInfoDir = destToRestoreFrom.getMasterInfoDir();
		if (masterInfoDir == null)
		{
			throw new IOException("Could not find master info dir for "+destToRestoreFrom.getRoot());
		}
		ClientFile discInfoFile = (ClientFile) masterInfoDir.getChild("discinfo");
		if (!discInfoFile.exists())
			throw new IOException("Could not find discinfo file in "+masterInfoDir.getAbsolutePath());
		DiscInfoParseHandler discInfoParseHandler = new DiscInfoParseHandler();
		XMLDocParser parser = new XMLDocParser("discInfo", discInfoParseHandler);
		FileInputStream discInfoStream = new FileInputStream(discInfoFile);
		try {
			InputSource discInfoIS = new InputSource(discInfoStream);
			parser.parse(discInfoIS, pauser);
		} finally {
			discInfoStream.close();
		}
		return (DiscInfo) discInfoParseHandler.getValue();
	}

	/**
	 * Starts from kDirectoryNotPartOfSet and returns kDirectoryOK only when the master info
	 * directory and its discinfo file exist and the disc's media ID is a key of validMediaIDHash.
	 * For example, a plain folder with no master info directory yields kDirectoryNotPartOfSet. An
	 * IOException while reading becomes kErrorReadingInfo, while AbortedException propagates.
	 */
	protected int shouldDirectoryBeUsed(ClientFile curVolumeRoot) throws IOException, AbortedException 
	{
		int returnValue = kDirectoryNotPartOfSet;
		LocalFSBackupDest curDest = LocalFSBackupDest.getLocalFSBackupDest(curVolumeRoot);
		ClientFile masterInfoDir = curDest.getMasterInfoDir();
		if (masterInfoDir != null && masterInfoDir.exists() && masterInfoDir.isDirectory())
		{
			ClientFile discInfoFile = (ClientFile) masterInfoDir.getChild("discinfo");
			if (discInfoFile.exists())
			{
				logger.debug(curVolumeRoot + " has disc info - checking to see if it is in our backup set");
				DiscInfo curInfo;
				try {
					curInfo = loadDiscInfo(curDest, null);
				} catch (IOException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					return kErrorReadingInfo;
				}
				MediaID curMediaID = curInfo.getInfo().getMediaID();
				logger.debug(curVolumeRoot + " has media ID " + curMediaID);
				// A media ID absent from the hash is rejected the same way as a volume with no
				// disc info at all.
				if (validMediaIDHash.get(curMediaID) == null)
				{
					logger.debug(curMediaID + " has already been processed");
					return kDirectoryNotPartOfSet;
				}
				else
					returnValue = kDirectoryOK;
			}
		}
		return returnValue;
	}

	/**
	 * Limits the panel to choosing existing directories, starts it at the root "/", and shows the
	 * given accessory view in it.
	 */
	void uiThreadSelectNextVolumeForRestore(CocoaNativeObjectBase accessoryView) 
	{
		nativeView.setAccessoryView(accessoryView);
		nativeView.setCanChooseDirectories(true);
		nativeView.setCanChooseFiles(false);
		nativeView.setCanCreateDirectories(false);
		nativeView.beginForDirectory("/");
	}

	protected abstract void selectNextVolume();

	/**
	 * Only returnCode 1 is treated as a chosen directory; any other code ends the dialog with a
	 * null selection.
	 */
	public synchronized void openFinished(int returnCode)
	{
		selectedVolume = null;

		if (returnCode == 1)
		{
			try
			{
				selectedVolume = SystemInfo.getSystemInfo().getClientFileForPath(nativeView.getDirectory());
				int directoryState = shouldDirectoryBeUsed(selectedVolume);
				switch(directoryState)
				{
				case kDirectoryOK:
					break;
				case kDirectoryNotPartOfSet:
				{					
					CocoaMVCFactory uiFactory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
					uiFactory.runCriticalAlertDialog(Messages.getString("SelectNextVolumeDeferred.DirectoryNotPartOfSetTitle"), //$NON-NLS-1$
							Messages.getString("SelectNextVolumeDeferred.DirectoryNotPartOfSetMsg"), //$NON-NLS-1$
							Messages.getString("SelectNextVolumeDeferred.OK"), //$NON-NLS-1$
							"", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					// Re-shows the panel and returns before dialogCompleted is set, so the waiting
					// thread keeps blocking until an acceptable choice or a cancel.
					selectNextVolume();
					return;
				}
				case kErrorReadingInfo:
				{
					CocoaMVCFactory uiFactory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
					uiFactory.runCriticalAlertDialog(Messages.getString("SelectNextVolumeDeferred.CouldntReadVolumeInfoTitle"), //$NON-NLS-1$
							Messages.getString("SelectNextVolumeDeferred.CouldntReadVolumeInfoMsg"), //$NON-NLS-1$
							Messages.getString("SelectNextVolumeDeferred.OK"), //$NON-NLS-1$
							"", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					selectNextVolume();
					return;
				}
				}
				
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				selectedVolume = null;
			} catch (AbortedException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				selectedVolume = null;
			}
		}

		dialogCompleted = true;
		notifyAll();
	}

	/**
	 * Blocks the caller until openFinished completes; wait releases the monitor so that
	 * openFinished can enter.
	 */
	public synchronized ClientFile getSelectedVolume() throws InterruptedException {
		while (!dialogCompleted)
		{
			wait();
		}
		return selectedVolume;
	}
}
