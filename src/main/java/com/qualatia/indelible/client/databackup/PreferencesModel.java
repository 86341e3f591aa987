/*
 * Holds an editable copy of the client preferences for the preferences dialog and writes it back
 * on request. initProperties clones the shared MonitoredProperties into workingSet. Every getter
 * and setter then reads or writes only that copy, so nothing reaches the master set until
 * commitProperties merges it, stores it with temporary system-administrator rights and asks the
 * executor to reload. Flags are kept as "Y"/"N" strings and numbers as decimal strings, and most
 * getters supply their own default when a key is absent. Turning off full incremental backups is
 * checked against the stored backup sets before it is accepted.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalCDDVDBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.objectstorage.IndelibleObject;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PreferencesModel extends DataBackupChangeModel {
	/**
	 * Scratch copy that the dialog edits. It starts empty, so until initProperties runs, every
	 * getter returns its default.
	 */
	private Properties workingSet = new Properties();
	/**
	 * Used only by commitProperties, so setExecutorControl must be called before any commit.
	 */
	private ExecutorControl executorControl;
	
	public PreferencesModel()
	{
		
	}
	
	/**
	 * Replaces the working copy with a fresh clone of the master set, discarding any uncommitted
	 * edits.
	 */
	public void initProperties()
	{
		MonitoredProperties masterProperties = IndelibleClientPreferences.getProperties();
		workingSet = (Properties)masterProperties.clone();		
	}
	
	/**
	 * Applies the working copy to the master set, persists it and tells the executor to pick up
	 * the new values. If storeProperties throws, the IOException propagates and the executor is
	 * not told to reload, but the master set has already been changed in memory.
	 */
	public void commitProperties() throws IOException
	{
		MonitoredProperties masterProperties = IndelibleClientPreferences.getProperties();
		// putAll only adds or overwrites keys, so a key present in the master but absent from
		// workingSet keeps its master value.
		masterProperties.putAll(workingSet);
		// Storing runs with elevated rights. The finally block ends that elevation even when
		// storing fails.
		UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
		try
		{
			IndelibleClientPreferences.storeProperties();
		}
		finally
		{
			UISecurityManager.getSecurityManager().endTemporaryRun();
		}

		// Reloading comes after the store, so the executor reads values that are already saved.
		executorControl.reloadPreferences();
	}
	
	/**
	 * Defaults to 14 when the key is absent. A non-numeric value such as "abc" also yields 14, and
	 * the catch rewrites the key to "14", so the repaired value is saved on the next commit.
	 */
	public int getVersionsToKeep()
	{
		String versionsToKeepStr = workingSet.getProperty("com.qualatia.indelible.client.versionsToKeep", "14");
		int versionsToKeep;

		try
		{
			versionsToKeep = Integer.parseInt(versionsToKeepStr);
		}
		catch (NumberFormatException e)
		{
			versionsToKeep = 14;
			workingSet.setProperty("com.qualatia.indelible.client.versionsToKeep", "14");
		}
		
		return versionsToKeep;
	}
	
	public void setVersionsToKeep(int versionsToKeep)
	{
		workingSet.setProperty("com.qualatia.indelible.client.versionsToKeep", Integer.toString(versionsToKeep));
	}
	
	public boolean getUseAMPM()
	{
		String useAMPMStr = workingSet.getProperty("com.qualatia.indelible.client.useAMPM");

		boolean useAMPM;
		// Only the exact string "Y" counts as true, so "y", "yes" or a missing key all give false.
		if (useAMPMStr == null || useAMPMStr.length() <= 0 || !useAMPMStr.equals("Y"))
		{
			useAMPM = false;
		}
		else
			useAMPM = true;
		return useAMPM;

	}
	
	public void setAMPM(boolean useAMPM)
	{
		if (useAMPM)
		{
			workingSet.setProperty("com.qualatia.indelible.client.useAMPM", "Y");
		}
		else
		{
			workingSet.setProperty("com.qualatia.indelible.client.useAMPM", "N");
		}
	}

	public void setExecutorControl(ExecutorControl newExecutorControl) {
		executorControl = newExecutorControl;
	}

	public void setBrowseAsAdministrator(boolean browseAsAdministrator) {
		if (browseAsAdministrator)
		{
			workingSet.setProperty("com.qualatia.indelible.BrowseAsAdministrator", "Y");
		}
		else
		{
			workingSet.setProperty("com.qualatia.indelible.BrowseAsAdministrator", "N");
		}
	}

	public boolean getBrowseAsAdministrator() {
		String browseAsAdministratorStr = workingSet.getProperty("com.qualatia.indelible.BrowseAsAdministrator");

		boolean browseAsAdministrator;
		if (browseAsAdministratorStr == null || browseAsAdministratorStr.length() <= 0 || !browseAsAdministratorStr.equals("Y"))
		{
			browseAsAdministrator = false;
		}
		else
			browseAsAdministrator = true;
		return browseAsAdministrator;
	}

	public void setShowSuccessfulStatus(boolean show) {
		if (show)
			workingSet.setProperty("com.qualatia.indelible.client.ShowSuccessfulStatus", "Y");
		else
			workingSet.setProperty("com.qualatia.indelible.client.ShowSuccessfulStatus", "N");
	}

	/**
	 * Defaults to shown ("Y") when the key is missing; any value other than "Y" means false.
	 */
	public boolean showSuccessfulStatus() {
		if (workingSet.getProperty("com.qualatia.indelible.client.ShowSuccessfulStatus", "Y").equals("Y"))
			return true;
		return false;
	}

	/**
	 * Defaults to off ("N"), unlike the status flag above.
	 */
	public boolean createVerboseLogFiles() {
		if (workingSet.getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N").equals("Y"))
			return true;
		return false;
	}

	public void setCreateVerboseLogFiles(boolean create) {
		if (create)
		{
			workingSet.setProperty("com.qualatia.indelible.client.createVerboseLogFiles", "Y");
		}
		else
		{
			workingSet.setProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N");

		}
	}

	/**
	 * The stored text is parsed as a log4j level name. A missing key or an unrecognised name both
	 * give WARN.
	 */
	public Level getVerboseLogLevel() {
		Level level = Level.toLevel(workingSet.getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "WARN"), Level.WARN);
		return level;
	}

	public void setVerboseLogLevel(Level newLevel) {
		workingSet.setProperty("com.qualatia.indelible.client.VerboseLogFileLevel", newLevel.toString());
	}

	/**
	 * Automatic log purging is on unless the key holds something other than "Y".
	 */
	public boolean getCleanOldLogs() {
		return workingSet.getProperty("com.qualatia.indelible.client.PurgeLogFilesAutomatically", "Y").equals("Y");
	}

	public void setCleanOldLogs(boolean clean) {
		if (clean)
		{
			workingSet.setProperty("com.qualatia.indelible.client.PurgeLogFilesAutomatically", "Y");
		}
		else
		{
			workingSet.setProperty("com.qualatia.indelible.client.PurgeLogFilesAutomatically", "N");
		}
	}

	/**
	 * Same parse-and-repair pattern as getVersionsToKeep: the default is 14, and a non-numeric
	 * value is replaced in the working copy by "14".
	 */
	public int getDaysToRetainLogFiles() {
		String daysString = workingSet.getProperty("com.qualatia.indelible.client.DaysToRetainLogFiles", "14");
		int returnDays;
		try
		{
			returnDays = Integer.parseInt(daysString);
		}
		catch (NumberFormatException e)
		{
			workingSet.setProperty("com.qualatia.indelible.client.DaysToRetainLogFiles", "14");
			returnDays = 14;
		}
		return returnDays;
	}

	public void setDaysToRetainLogFiles(int newDays) {
		workingSet.setProperty("com.qualatia.indelible.client.DaysToRetainLogFiles", Integer.toString(newDays));
	}

	public void setRemoveOldVersions(boolean remove) {
		if (remove)
			workingSet.setProperty("com.qualatia.indelible.RemoveOldVersions", "Y");
		else
			workingSet.setProperty("com.qualatia.indelible.RemoveOldVersions", "N");
	}

	/**
	 * Defaults to false, so old versions are kept unless the flag is explicitly "Y".
	 */
	public boolean getRemoveOldVersions() {
		if (workingSet.getProperty("com.qualatia.indelible.RemoveOldVersions", "N").equals("Y"))
			return true;
		return false;
	}

	public void setRetainAuthorization(boolean retain) {
		if (retain)
			workingSet.setProperty("com.qualatia.indelible.client.RetainAuthorization", "Y");
		else
			workingSet.setProperty("com.qualatia.indelible.client.RetainAuthorization", "N");
	}

	/**
	 * Defaults to true when the key is absent.
	 */
	public boolean getRetainAuthorization() {
		if (workingSet.getProperty("com.qualatia.indelible.client.RetainAuthorization", "Y").equals("Y"))
			return true;
		return false;
	}

	public void setCheckForUpdates(boolean check) {
		if (check)
			workingSet.setProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "Y");
		else
			workingSet.setProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "N");
	}

	public boolean getCheckForUpdates() {
		if (workingSet.getProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "Y").equals("Y"))
			return true;
		return false;
	}

	/**
	 * Accepts only 0, 1 or 2. For example, 3 or -1 throws IllegalArgumentException and leaves the
	 * working copy unchanged.
	 */
	public void setWakeupType(int wakeupType) {
		if (wakeupType >=0 && wakeupType <= 2)
		{
			workingSet.setProperty("com.qualatia.indelible.client.WakeFromPowerLevel", Integer.toString(wakeupType));
		}
		else
		{
			throw new IllegalArgumentException("Wakeup type must be 0-2");
		}
	}

	/**
	 * Has no default: the key must already hold a decimal integer, or parseInt throws
	 * NumberFormatException. No range check is made on read.
	 */
	public int getWakeupType() {
		String wakeupTypeStr = workingSet.getProperty("com.qualatia.indelible.client.WakeFromPowerLevel");
		int workingType;
		
		workingType = Integer.parseInt(wakeupTypeStr);

		return workingType;
	}

	/**
	 * Reports whether any stored backup set writes incrementally to a destination other than
	 * CD/DVD. This is the condition that blocks disabling full incremental.
	 */
	private boolean fullIncrementalSetsInUse() {
		try
		{
			IndelibleObject[] operationSets = ObjectStorage.getOperationSetStorage().getObjects();
			for (int curOperationSetNum = 0; curOperationSetNum < operationSets.length; curOperationSetNum++)
			{
				OperationSet curOperationSet = (OperationSet)operationSets[curOperationSetNum];

				if (curOperationSet instanceof BackupSet)
				{
					BackupSet curBackupSet = (BackupSet)curOperationSet;
					// Only the first backup destination of each set is examined, so
					// getBackupDestinations() must return at least one entry.
					if (curBackupSet.getBackupDestinations()[0].getOptions().isIncremental() && 
							!(curBackupSet.getBackupDestinations()[0] instanceof LocalCDDVDBackupDest))
						return true;
				}
				
			}
		} catch (RemoteException e)
		{
			// Storage errors are logged and the scan falls through to false, so a failed lookup
			// allows full incremental to be disabled.
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}

		return false;
	}
	/**
	 * Returns false only when disabling is refused, in which case the working value is left as it
	 * was. Enabling always succeeds.
	 */
	public boolean setEnableFullIncremental(boolean enableFullIncremental) {
		if (enableFullIncremental)
		{
			workingSet.setProperty("com.qualatia.indelible.client.EnableFullIncremental", "Y");
		}
		else
		{
			// Turning this off is refused while any backup set still uses an
			// incremental (non CD/DVD) destination
			if (fullIncrementalSetsInUse())
				return false;
			workingSet.setProperty("com.qualatia.indelible.client.EnableFullIncremental", "N");
		}
		return true;
	}

	public boolean getEnableFullIncremental() {
		if (workingSet.getProperty("com.qualatia.indelible.client.EnableFullIncremental", "N").equals("Y"))
			return true;
		return false;
	}
	
	/**
	 * Defaults to 1. Like getWakeupType, it parses without a fallback, so a non-numeric stored
	 * value throws.
	 */
	public int getLaunchOnCompletionType()
	{
		String launchOnCompletionTypeStr = workingSet.getProperty("com.qualatia.indelible.launchGUIOnCompletion", "1");
		int launchOnCompletionType;
		
		launchOnCompletionType = Integer.parseInt(launchOnCompletionTypeStr);

		return launchOnCompletionType;
		
	}

	/**
	 * Same 0-2 range rule as setWakeupType.
	 */
	public void setLaunchOnCompletionType(int launchOnCompletionType) 
	{
		if (launchOnCompletionType >=0 && launchOnCompletionType <= 2)
		{
			workingSet.setProperty("com.qualatia.indelible.launchGUIOnCompletion", Integer.toString(launchOnCompletionType));
		}
		else
		{
			throw new IllegalArgumentException("Launch on completion type must be 0-2");
		}
	}
}
