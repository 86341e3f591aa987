/*
 * getSelectedVolume blocks its caller until openFinished has settled the user's choice of a
 * restore volume. Firing the deferred event calls the subclass's showOpenPanel, which ends in
 * openFinished. That method takes the chosen directory and checks its discinfo file against the
 * set's media IDs. On a failed check it warns and reopens the panel; otherwise it records the
 * result and wakes the waiters. The object's monitor guards selectedVolume and dialogCompleted.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.indelible.server.DiscInfo;
import com.qualatia.indelible.server.DiscInfoParseHandler;
import com.qualatia.util.ClientFile;
import com.qualatia.util.DeferredEventProcessor;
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
	/**
	 * Filled by the subclass constructors; only validMediaIDHash is read here, as the membership
	 * test for discinfo media IDs.
	 */
	protected String [] volumeNames;
	protected MediaID [] validMediaIDs;
	protected Hashtable<MediaID, Boolean> validMediaIDHash;
	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * These are the result codes of shouldDirectoryBeUsed, and each one has its own case in
	 * openFinished.
	 */
	protected static final int kDirectoryOK = 0;
	protected static final int kDirectoryNotPartOfSet = 1;
	protected static final int kErrorReadingInfo = 2;

	/**
	 * Set once a selection is settled and never reset here, so later getSelectedVolume calls
	 * return the same result without waiting.
	 */
	protected boolean dialogCompleted;
	protected ClientFile selectedVolume;

	public SelectNextVolumeDeferred(MVCFactory inChecker) 
	{
		super(inChecker);
	}

	@Override
	public void fireDeferredEvent() 
	{
		fireDeferredEvents();
	}

	/**
	 * The monitor is reentrant, so when showOpenPanel calls openFinished on this same thread,
	 * openFinished gets the monitor without blocking.
	 */
	public synchronized void fireDeferredEvents() 
	{
		showOpenPanel();
	}

	/**
	 * These three methods are empty, so any event handed to them is dropped.
	 */
	public void fireEvent(EventObject eventToFire) {
	}

	public void fireVetoableEvent(EventObject eventToFire)
			throws PropertyVetoException {

	}

	public void notifyFiringThread() {
	}

	protected abstract void showOpenPanel();
	
	protected DiscInfo loadDiscInfo(LocalFSBackupDest destToRestoreFrom, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		ClientFile masterInfoDir = destToRestoreFrom.getMasterInfoDir();
		if (masterInfoDir == null)
		{
			// A missing master info dir or discinfo file is reported as an IOException naming the
			// place searched.
			throw new IOException("Could not find master info dir for "+destToRestoreFrom.getRoot());
		}
		ClientFile discInfoFile = masterInfoDir.getChild("discinfo");
		if (!discInfoFile.exists())
		{
			throw new IOException("Could not find discinfo file in "+masterInfoDir.getAbsolutePath());
		}
		DiscInfoParseHandler discInfoParseHandler = new DiscInfoParseHandler();
		XMLDocParser<DiscInfo> parser = new XMLDocParser<DiscInfo>("discInfo", discInfoParseHandler);

		FileInputStream discInfoStream = new FileInputStream(discInfoFile);
		try
		{
			InputSource discInfoIS = new InputSource(discInfoStream);
			// The stream is closed in finally whether parsing succeeds, fails or is aborted.
			return parser.parse(discInfoIS, pauser);
		}
		finally
		{
			discInfoStream.close();
		}
	}

	protected int shouldDirectoryBeUsed(ClientFile curVolumeRoot) throws IOException, AbortedException
	{
		LocalFSBackupDest curDest = LocalFSBackupDest.getLocalFSBackupDest(curVolumeRoot);
		ClientFile masterInfoDir = curDest.getMasterInfoDir();
		// A root without an existing master info directory and discinfo file counts as not part of
		// the set, not as a read error.
		if (masterInfoDir != null && masterInfoDir.exists() && masterInfoDir.isDirectory())
		{
			ClientFile discInfoFile = masterInfoDir.getChild("discinfo");
			if (discInfoFile.exists())
			{
				logger.debug(curVolumeRoot+" has disc info - checking to see if it is in our backup set");
				DiscInfo curInfo;
				try
				{
					curInfo = loadDiscInfo(curDest, null);
				} catch (IOException e)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					return kErrorReadingInfo;
				}
				MediaID curMediaID = curInfo.getInfo().getMediaID();
				logger.debug(curVolumeRoot+" has media ID "+curMediaID);
				// A media ID absent from validMediaIDHash is rejected; the lookup relies on
				// MediaID equality and hashing.
				if (validMediaIDHash.get(curMediaID) == null)
				{
					logger.debug(curMediaID+" has already been processed");
					return kDirectoryNotPartOfSet;
				}else
				{
					return kDirectoryOK;
				}
			}
		}
		
		return kDirectoryNotPartOfSet;
	}

	protected abstract ClientFile getDirectory();
	
	public synchronized void openFinished(boolean ok)
	{
		selectedVolume = null;
		// A cancel skips all the checks and settles the choice with a null volume.
		if (ok)
		{
			try
			{
				selectedVolume = getDirectory();
				int directoryState = shouldDirectoryBeUsed(selectedVolume);
				switch(directoryState)
				{
				case kDirectoryOK:
					break;
					
				case kDirectoryNotPartOfSet:
					((SWTMVCFactory)MVCFactory.getMVCFactory()).runWarningAlertSheet(
							Internationalization.__("Directory Not Part of Set"), 
							Internationalization.__("The volume or directory which you selected has already been used or is not part of the backup set you are restoring from.  " +
									"Please select a different volume or directory"), 
							Internationalization.__("OK"), null, ((SWTMVCFactory)MVCFactory.getMVCFactory()).getShell());
					// Reopens the panel and returns without setting dialogCompleted, so the
					// waiting thread keeps waiting until a later openFinished call settles the
					// choice.
					showOpenPanel();
					return;
				case kErrorReadingInfo:
					((SWTMVCFactory)MVCFactory.getMVCFactory()).runWarningAlertSheet(
							Internationalization.__("Couldn't read volume info"), 
							Internationalization.__("An error occured while reading the volume information for the disc selected.  " +
									"If you have another copy of the disc please try using it instead."), 
							Internationalization.__("OK"), null, ((SWTMVCFactory)MVCFactory.getMVCFactory()).getShell());
					showOpenPanel();
					return;

				}
			} catch (IOException e)
			{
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
	
	public synchronized ClientFile getSelectedVolume() throws InterruptedException
	{
		// The loop checks the flag again after every wakeup, and wait releases the monitor so
		// openFinished can run.
		while(!dialogCompleted)
		{
			wait();
		}
		return selectedVolume;
	}


}
