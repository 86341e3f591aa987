/*
 * Pairs two local file-system backup destinations for synchronization and keeps their
 * cross-references and last-sync times consistent. Setting either side calls
 * compareAndUpdateSources, which, once both sides are present, points each side's sync source at
 * the other's root. When that pairing has changed, it also resets both last-sync times to the
 * epoch. getLastSyncTime re-reads both sides and likewise resets them to the epoch if they
 * disagree, rather than trusting either one. Resets are written to both destinations at once, and
 * write failures are logged, not rethrown.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.SynchronizationOptions;
import com.qualatia.indelible.client.logging.DebugLogMessage;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class SynchronizationSet extends OperationSet
{
	static final long serialVersionUID = 6455170747549076145L;
	LocalFSBackupDest primary;
	LocalFSBackupDest secondary;
	Date lastSyncTime;
	SynchronizationOptions options;
	
	public String getLongDescription()
	{
	   StringBuffer displayStringBuf = new StringBuffer();
	   
	   displayStringBuf.append(MessageFormat.format(Messages.getString("SynchronizationSet.3"), primary, secondary)); //$NON-NLS-1$
	   BackupDestOption options = primary.getOptions();
	   displayStringBuf.append("\n"); //$NON-NLS-1$
	   // Only the three recognised missing-item action codes add a line; any other value leaves
	   // just the trailing newline after the pair description.
	   switch(options.getMissingItemAction())
	   {
	   case 256:
	      displayStringBuf.append(Messages.getString("SynchronizationSet.leaveMissingItemsMsg")); //$NON-NLS-1$
	      break;
	   case 512:
	      displayStringBuf.append(Messages.getString("SynchronizationSet.deleteMissingItemsMsg")); //$NON-NLS-1$
	      break;
	   case 1024:
	      displayStringBuf.append(Messages.getString("SynchronizationSet.trashMissingItemsMsg")); //$NON-NLS-1$
	      break;
	   default:
	      break;
	   }
	   return displayStringBuf.toString();
	}

	public String getShortDescription()
	{	
		return MessageFormat.format(Messages.getString("SynchronizationSet.3"), primary, secondary); //$NON-NLS-1$
	}

	/**
	 * No file is ever reported as included by a synchronization set.
	 */
	public boolean isFileIncluded(ClientFile checkFile)
	{
	   return false;
	}

	void compareAndUpdateSources()
	{
	   // Runs only once both sides are set, so the first setter call does nothing and the second
	   // performs the pairing.
	   if (primary == null || secondary == null)
	      return;
	   // Set up the sync sources to point to the other side.  If they differ, we need to reset the last sync dates
	   String primaryRootPath = null;
	   String secondarySourcePath=null;
	   File primarySyncSource = primary.getSyncSource();
	   File secondarySyncSource = secondary.getSyncSource();
	   if (secondarySyncSource != null)
	      secondarySourcePath = secondary.getSyncSource().getAbsolutePath();
	   if (primarySyncSource != null)
	      primaryRootPath = primary.getRoot().getAbsolutePath();
	   
	   // Only the secondary's sync source is compared with the primary's root, and a missing sync
	   // source on either side also counts as a changed pairing. Example: if the secondary last
	   // synced against a different root, both sides are repointed and their last-sync times drop
	   // to new Date(0).
	   if (secondarySyncSource == null || primarySyncSource == null || 
	         !secondarySourcePath.equals(primaryRootPath))
	   {
	      secondary.setSyncSource(primary.getRoot());
	      primary.setSyncSource(secondary.getRoot());
     
	      lastSyncTime = new Date(0);
	      primary.setLastSyncTime(lastSyncTime);
	      secondary.setLastSyncTime(lastSyncTime);
	      // Note: a write is needed here
	      try {
            primary.writeInfo();
            secondary.writeInfo();
         } catch (IOException e) {
        	Logger exceptionLogger = Logger.getLogger(getClass());
         	exceptionLogger.error("Caught exception IOException", e); //$NON-NLS-1$
         } catch (KeysDontMatchException e) {
        	Logger exceptionLogger = Logger.getLogger(getClass());
         	exceptionLogger.error("Caught exception KeysDontMatchException", e); //$NON-NLS-1$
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
	
	public LocalFSBackupDest getPrimary()
	{
		return primary;
	}
	
	public LocalFSBackupDest getSecondary()
	{
		return secondary;
	}
	public Date getLastSyncTime() 
	{
		primary.readLastSyncDate();
		secondary.readLastSyncDate();
		// The comparison runs after both sides are re-read. Example: stored times of 1000 and 2000
		// ms reset both sides to 0 and persist that, while equal times are adopted as they are.
		if (primary.getLastSyncTime().getTime() != secondary.getLastSyncTime().getTime())
		{
			lastSyncTime = new Date(0);
			primary.setLastSyncTime(lastSyncTime);
			secondary.setLastSyncTime(lastSyncTime);
			// Note: a write is needed here
			try {
                primary.writeInfo();
                secondary.writeInfo();
            } catch (IOException e) {
             	Logger exceptionLogger = Logger.getLogger(getClass());
             	exceptionLogger.error("Caught exception IOException", e); //$NON-NLS-1$
            } catch (KeysDontMatchException e) {
               	Logger exceptionLogger = Logger.getLogger(getClass());
             	exceptionLogger.error("Caught exception KeysDontMatchException", e); //$NON-NLS-1$
            }
		}
		else
			lastSyncTime = primary.getLastSyncTime();
		
      Logger.getLogger(getClass()).debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "SynchronizationSet.2", new Object[]{new Long(lastSyncTime.getTime())})); //$NON-NLS-1$ //$NON-NLS-2$
		return lastSyncTime;
	}
	/**
	 * @param lastSyncTime the lastSyncTime to set
	 */
	public void setLastSyncTime(Date lastSyncTime) 
	{
		// Keeps this field and both destinations' times in step; nothing here calls writeInfo.
		this.lastSyncTime = lastSyncTime;
		primary.setLastSyncTime(lastSyncTime);
		secondary.setLastSyncTime(lastSyncTime);
	}

	/**
	 * @return the options
	 */
	public SynchronizationOptions getOptions() {
		return options;
	}

	/**
	 * @param options the options to set
	 */
	public void setOptions(SynchronizationOptions options) {
		this.options = options;
	}

	public void writeInfo() throws IOException, KeysDontMatchException 
	{
		primary.writeInfo();
		secondary.writeInfo();
	}
}
