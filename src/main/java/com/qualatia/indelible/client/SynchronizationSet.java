/*
 * Pairs two local file-system backup destinations for synchronization and keeps their sync sources
 * and last sync times consistent. Once both destinations are set, setting either one cross-links
 * each destination's sync source to the other's root. Reading the last sync time reconciles the
 * two stored values and falls back to the epoch when they differ. The description methods build
 * localized text from the pair and the missing-item option.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.SynchronizationOptions;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.DebugLogMessage;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class SynchronizationSet extends OperationSet {
	static final long serialVersionUID = 6455170747549076145L;
	LocalFSBackupDest primary;
	LocalFSBackupDest secondary;
	Date lastSyncTime;
	
	SynchronizationOptions options;

    /**
     * Loaded once when the class initializes; it is shown in place of a destination that is null.
     */
    private static String notSelectedStr = Localizable.getString("SynchronizationSet.SyncSourceDestNotSelectedMsg");
    
	public String getLongDescription()
	{
	    // Takes the missing-item option from the primary destination, so the primary must be set
	    // here.
	    return getLongDescription(primary, secondary, primary.getOptions());
	}

	/**
	 * Either destination may be null and is then shown with the not-selected text. After the pair
	 * line and a newline, one message is added for the leave, delete or trash action; any other
	 * value adds nothing.
	 */
	public static String getLongDescription(LocalBackupDest primary, LocalBackupDest secondary, BackupDestOption options)
	{
	    StringBuffer displayStringBuf = new StringBuffer();
	    
	    String primaryStr = null;
	    String secondaryStr = null;
	    
	    if (primary != null)
	        primaryStr = primary.toString();
	    else
	        primaryStr = notSelectedStr;
	    if (secondary != null)
	        secondaryStr = secondary.toString();
	    else
	        secondaryStr = notSelectedStr;
	    displayStringBuf.append(MessageFormat.format(Localizable.getString("SynchronizationSet.3"), new Object [] {primaryStr, secondaryStr}));
	    displayStringBuf.append("\n");
	    switch(options.getMissingItemAction())
	    {
	    case BackupDestOption.kLeaveMissingItems:
	    	displayStringBuf.append(Localizable.getString("SynchronizationSet.leaveMissingItemsMsg"));
	    	break;
	    case BackupDestOption.kDeleteMissingItems:
	    	displayStringBuf.append(Localizable.getString("SynchronizationSet.deleteMissingItemsMsg"));
	    	break;
	    case BackupDestOption.kMoveMissingItemsToTrash:
	    	displayStringBuf.append(Localizable.getString("SynchronizationSet.trashMissingItemsMsg"));
	    	break;
	    }
	    return displayStringBuf.toString();
	}
	public String getShortDescription()
	{
	    // Unlike the long form, the destinations are passed as objects for MessageFormat to
	    // format.
	    return MessageFormat.format(Localizable.getString("SynchronizationSet.3"), new Object [] {primary, secondary});
	}

	/**
	 * We aren't a true folder backup so if a file is selected, we don't really care    
	 */
    public boolean isFileIncluded(ClientFile checkFile)
    {
        return false;
    }
    
	/**
	 * Points each destination's sync source at the other's root and resets the last sync time
	 * when the sources don't already match.
	 */
	void compareAndUpdateSources()
	{
		// Does nothing until both destinations exist, so after setPrimary and then setSecondary,
		// only the second call links them.
		if (primary == null || secondary == null)
		{
			return;
		}
		
		File primarySyncSource = null;
		File secondarySyncSource = null;
		String secondarySourcePath = null;
		String primaryRootPath = null;
		primarySyncSource = primary.getSyncSource();
		secondarySyncSource = secondary.getSyncSource();
		if (secondarySyncSource != null)
		    secondarySourcePath = secondary.getSyncSource().getAbsolutePath();
		if (primarySyncSource != null)
		    primaryRootPath = primary.getRoot().getAbsolutePath();
		// The short-circuit order keeps equals from running on a null path, because both paths are
		// filled only when both sync sources exist. Only the secondary's source is checked against
		// the primary's root.
		if (secondarySyncSource == null || primarySyncSource == null ||
				!secondarySourcePath.equals(primaryRootPath))
		{
		    secondary.setSyncSource(primary.getRoot());
		    primary.setSyncSource(secondary.getRoot());
			// A time of 0 ms on both sides keeps the two stored times equal after the sources
			// change.
			lastSyncTime = new Date(0);
			primary.setLastSyncTime(lastSyncTime);
			secondary.setLastSyncTime(lastSyncTime);
			try {
                primary.writeInfo();
                secondary.writeInfo();
            } catch (IOException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error("Caught exception IOException", e);
            } catch (KeysDontMatchException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error("Caught exception KeysDontMatchException", e);
            }
		}
	}
	
	public void setPrimary(LocalFSBackupDest newPrimary)
	{
		primary = newPrimary;
		compareAndUpdateSources();
	}

	public void setSecondary(LocalFSBackupDest newSecondary)
	{
		secondary = newSecondary;
		compareAndUpdateSources();

	}
	
	/**
	 * @return Returns the primary.
	 */
	public LocalFSBackupDest getPrimary() {
		return primary;
	}
	/**
	 * @return Returns the secondary.
	 */
	public LocalFSBackupDest getSecondary() {
		return secondary;
	}
	
	public Date getLastSyncTime()
	{
		// Both destinations reload their stored time first. If the times differ, for example 5000
		// and 7000 ms, both are reset to 0 and written back; if they are equal, the primary's
		// value is kept.
		primary.readLastSyncDate();
		secondary.readLastSyncDate();
		if (primary.getLastSyncTime().getTime() != secondary.getLastSyncTime().getTime())
		{
			lastSyncTime = new Date(0);
			primary.setLastSyncTime(lastSyncTime);
			secondary.setLastSyncTime(lastSyncTime);
			try {
                primary.writeInfo();
                secondary.writeInfo();
            } catch (IOException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error("Caught exception IOException", e);
            } catch (KeysDontMatchException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error("Caught exception KeysDontMatchException", e);
            }
		}
		else
			lastSyncTime = primary.getLastSyncTime();
		Logger.getLogger(getClass()).debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationSet.2", //$NON-NLS-1$ //$NON-NLS-2$
				new Serializable[]{new Long(lastSyncTime.getTime())}));
		return lastSyncTime;
	}

	/**
	 * Calls no writeInfo, so a later writeInfo is needed to persist the time; both destinations
	 * must be set.
	 */
	public void setLastSyncTime(Date lastSyncTime)
	{
		this.lastSyncTime = lastSyncTime;
		primary.setLastSyncTime(lastSyncTime);
		secondary.setLastSyncTime(lastSyncTime);
	}
	/**
	 * @return Returns the options.
	 */
	public SynchronizationOptions getOptions() {
		return options;
	}
	/**
	 * @param options The options to set.
	 */
	public void setOptions(SynchronizationOptions options) {
		this.options = options;
	}
	
	/**
	 * The primary is written first; if it throws, the secondary is not written.
	 */
	public void writeInfo() throws IOException, KeysDontMatchException
	{
		primary.writeInfo();
		secondary.writeInfo();
	}
}
