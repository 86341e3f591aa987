/*
 * Base for deferred events that ask the user to pick a backup volume directory during a restore.
 * Firing calls showOpenPanel in the subclass, which sets up an accessory view and calls
 * selectNextVolume; that starts a non-blocking open panel whose end selector is openFinished.
 * openFinished checks the chosen directory against validMediaIDHash and either shows an alert and
 * reopens the panel, or records the result and wakes getSelectedVolume. Subclass constructors must
 * fill volumeNames, validMediaIDs and validMediaIDHash. dialogCompleted and selectedVolume are
 * shared across threads under this object's monitor.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSSelector;
import com.qualatia.indelible.client.LocalFSBackupDest;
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
	protected String[] volumeNames;
	protected MediaID [] validMediaIDs;
	/**
	 * Keys are acceptable MediaIDs; a lookup that is not null means the volume belongs to the set.
	 */
	protected Hashtable validMediaIDHash;
	protected Logger logger = Logger.getLogger(this.getClass());
    /**
     * Results of shouldDirectoryBeUsed, switched on in openFinished.
     */
    protected static final int kDirectoryOK = 0;
    protected static final int kDirectoryNotPartOfSet = 1;
    protected static final int kErrorReadingInfo = 2;
    
    /**
     * Set only in openFinished and waited on in getSelectedVolume, both under this object's
     * monitor.
     */
    protected boolean dialogCompleted;
    protected ClientFile selectedVolume;
    protected NSOpenPanel openPanel;
	
	public SelectNextVolumeDeferred(CocoaMVCFactory inChecker)
	{
		super(inChecker);
	}
	
	/**
	 * Both entry points end in the subclass's showOpenPanel.
	 */
	public void fireDeferredEvent()
	{
		fireDeferredEvents();
	}
	
	public synchronized void fireDeferredEvents()
	{
		showOpenPanel();
	}
	
	/**
	 * Plain event firing, vetoable firing and thread notification do nothing here; the result
	 * comes back through openFinished and getSelectedVolume.
	 */
	public void fireEvent(EventObject eventToFire)
	{
	}
	
	public void fireVetoableEvent(EventObject eventToFire) throws PropertyVetoException
	{
	}
	
	public void notifyFiringThread()
	{
	}
	
	abstract protected void showOpenPanel(); 
	
    /**
     * Parses the "discinfo" XML file in the destination's master info directory. A missing file
     * raises IOException, and the stream is closed in finally even if parsing throws.
     */
    protected DiscInfo loadDiscInfo(LocalFSBackupDest destToRestoreFrom, PauserControlleeIF pauser) throws IOException, AbortedException
    {
        ClientFile masterInfoDir = destToRestoreFrom.getMasterInfoDir();
        ClientFile discInfoFile = masterInfoDir.getChild("discinfo"); //$NON-NLS-1$
        if (!discInfoFile.exists())
        {
            throw new IOException ("Could not find discinfo file in "+masterInfoDir.getAbsolutePath());//$NON-NLS-1$
        }
        
        DiscInfoParseHandler discInfoParseHandler = new DiscInfoParseHandler();
        XMLDocParser parser = new XMLDocParser("discInfo", discInfoParseHandler);//$NON-NLS-1$
        FileInputStream discInfoStream = new FileInputStream(discInfoFile);
        try
        {
            InputSource discInfoIS = new InputSource(discInfoStream);
            parser.parse(discInfoIS, pauser);
        }
        finally
        {
            discInfoStream.close();
        }
        return discInfoParseHandler.getValue();
    }
	
    /**
     * Returns kDirectoryOK only when the master info directory and its discinfo file exist and the
     * parsed media ID is a key in validMediaIDHash. A missing directory or file gives
     * kDirectoryNotPartOfSet, and an IOException while loading gives kErrorReadingInfo.
     * AbortedException and IOExceptions from getLocalFSBackupDest reach the caller.
     */
    protected int shouldDirectoryBeUsed(ClientFile curVolumeRoot) throws IOException, AbortedException
    {
        LocalFSBackupDest curDest = LocalFSBackupDest.getLocalFSBackupDest(curVolumeRoot);
        ClientFile masterInfoDir = curDest.getMasterInfoDir();
        DiscInfo curInfo;
        if (masterInfoDir.exists() && masterInfoDir.isDirectory())
        {
            ClientFile discInfoFile = masterInfoDir.getChild("discinfo"); //$NON-NLS-1$
            if (discInfoFile.exists())
            {
                logger.debug(curVolumeRoot+" has disc info - checking to see if it is in our backup set");
                try
                {
                    // No pauser is passed to the parse.
                    curInfo = loadDiscInfo(curDest, null);
                } catch (IOException e)
                {
                    Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);//$NON-NLS-1$
                    return kErrorReadingInfo;
                }
                MediaID curMediaID = curInfo.getInfo().getMediaID();
                logger.debug(curVolumeRoot+" has media ID "+curMediaID);
                Object isValidMediaID = validMediaIDHash.get(curMediaID);
                if (isValidMediaID != null)
                	return kDirectoryOK;	// We have it
                logger.debug(curMediaID+" has already been processed");
                return kDirectoryNotPartOfSet;                    
            }
        }
        return kDirectoryNotPartOfSet;
    }

    /**
     * Limits the panel to choosing existing directories, starting at "/". beginForDirectory
     * returns at once, and the result arrives later through didEndSelector on the delegate.
     */
    void uiThreadSelectNextVolumeForRestore(NSOpenPanel openPanel, NSView accessoryView, Object delegate, NSSelector didEndSelector, Object contextInfo)
    {
    	openPanel.setAccessoryView(accessoryView);
    	openPanel.setCanChooseDirectories(true);
    	openPanel.setCanChooseFiles(false);
    	openPanel.setCanCreateDirectories(false);
    	openPanel.beginForDirectory("/", null, null, delegate, didEndSelector, contextInfo);//$NON-NLS-1$
    }

    protected abstract void selectNextVolume();
    
    /**
     * On cancel, selectedVolume stays null and waiters are released. A rejected directory brings
     * up an alert and reopens the panel without releasing waiters. If the check throws, the error
     * is logged and null is handed back.
     */
    public synchronized void openFinished(NSOpenPanel openPanel, int returnCode, Object contextInfo)
    {
        // Cleared first so that a cancel, or an exception thrown after the lookup, leaves null for
        // getSelectedVolume.
        selectedVolume = null;
        if(returnCode==NSPanel.OKButton)
        {
            try
            {
                selectedVolume = SystemInfo.getSystemInfo().getClientFileForPath(openPanel.directory());
                int directoryState = shouldDirectoryBeUsed(selectedVolume);
                switch (directoryState)
                {
                    case kDirectoryNotPartOfSet:

                        NSAlertPanel.runCriticalAlert(Messages.getString("SelectNextVolumeDeferred.DirectoryNotPartOfSetTitle"),
                                Messages.getString("SelectNextVolumeDeferred.DirectoryNotPartOfSetMsg"),
                                Messages.getString("SelectNextVolumeDeferred.OK"), "", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        // Reopens the panel and returns without setting dialogCompleted, so a
                        // thread in getSelectedVolume keeps waiting for a later choice.
                        selectNextVolume();
                        return;
                    case kErrorReadingInfo:
                        NSAlertPanel.runCriticalAlert(Messages.getString("SelectNextVolumeDeferred.CouldntReadVolumeInfoTitle"), //$NON-NLS-1$
                                Messages.getString("SelectNextVolumeDeferred.CouldntReadVolumeInfoMsg"),  //$NON-NLS-1$
                                Messages.getString("SelectNextVolumeDeferred.OK"), "", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        selectNextVolume();
                        return;
                    case kDirectoryOK:
                        break;
                        
                }
            } catch (IOException e)
            {
                Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);//$NON-NLS-1$
                selectedVolume = null;
            } catch (AbortedException e)
            {
                Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);//$NON-NLS-1$
                selectedVolume = null;
            }
        }
        // Reached on cancel, on an accepted directory, or after a caught exception; this releases
        // every waiter.
        dialogCompleted = true;
        this.notifyAll();
        
    }
    
    /**
     * Blocks until openFinished marks the dialog completed, then returns the volume, or null after
     * a cancel or an error.
     */
    public synchronized ClientFile getSelectedVolume() throws InterruptedException
    {
        while (!dialogCompleted)
        {
            wait();
        }
        return selectedVolume;
    }

}
