/*
 * Holds an editable copy of the client preferences in a Properties working set. The accessors read
 * and write fixed string keys, storing booleans as "Y" or "N" and numbers as decimal strings, with
 * a default when a key is absent. initProperties copies the master preferences in.
 * commitProperties copies the working set back, saves it with elevated rights, then asks the
 * executor to reload.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.util.MonitoredProperties;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Level;

public class PreferencesModel extends DataBackupChangeModel 
{
    /**
     * Starts empty, so every getter returns its default until initProperties is called.
     */
    private Properties workingSet = new Properties();
    private ExecutorControl executorControl;
    
    public void initProperties()
    {
    	MonitoredProperties masterProperties = IndelibleClientPreferences.getProperties();
        // A new object rather than an added-to one, so keys left from earlier edits are dropped.
        workingSet = new Properties();
    	workingSet.putAll(masterProperties);
    }
    
    public void commitProperties() throws IOException
    {
    	MonitoredProperties masterProperties = IndelibleClientPreferences.getProperties();
    	// putAll only adds or overwrites, so master keys that are not in the working set keep
    	// their values.
    	masterProperties.putAll(workingSet);
    	UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
    	try
    	{
    		IndelibleClientPreferences.storeProperties();
    	}
    	finally
    	{
    		UISecurityManager.getSecurityManager().endTemporaryRun();
    	}
    	// Runs only after a successful save, because an IOException from storeProperties leaves
    	// the method first; setExecutorControl must have been called.
    	executorControl.reloadPreferences();
    }
    
    public int getVersionsToKeep()
    {
    	// An unparsable value such as "abc" is replaced in the working set by "14", and 14 is
    	// returned; the setter stores any int unchecked.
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
        // Only the exact string "Y" counts as true; absent, empty or "y" gives false, so this flag
        // defaults to off.
        if (useAMPMStr != null && useAMPMStr.length() > 0 && useAMPMStr.equals("Y"))
        	useAMPM = true;
        else
        	useAMPM = false;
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
    
    public void setExecutorControl(ExecutorControl newExecutorControl)
    {
        executorControl = newExecutorControl;
    }
    
	/**
	 * Shares the "Y"/"N" encoding with the other flags, but its key sits outside the client
	 * prefix.
	 */
	public void setBrowseAsAdministrator(boolean b) 
	{
		if (b)
		{
			workingSet.setProperty("com.qualatia.indelible.BrowseAsAdministrator", "Y");
		}
		else
		{
			workingSet.setProperty("com.qualatia.indelible.BrowseAsAdministrator", "N");
		}
	}

	public boolean getBrowseAsAdministrator() 
	{
		String browseAsAdministratorStr = workingSet.getProperty("com.qualatia.indelible.BrowseAsAdministrator");
		boolean browseAsAdministrator;
		if (browseAsAdministratorStr != null && browseAsAdministratorStr.length() > 0 && browseAsAdministratorStr.equals("Y"))
			browseAsAdministrator = true;
		else
			browseAsAdministrator = false;
		return browseAsAdministrator;
	}

	public void setShowSuccessfulStatus(boolean show) 
	{
		if (show)
			workingSet.setProperty("com.qualatia.indelible.client.ShowSuccessfulStatus", "Y");
		else
			workingSet.setProperty("com.qualatia.indelible.client.ShowSuccessfulStatus", "N");
	}

	public boolean showSuccessfulStatus() 
	{
		// Defaults to "Y", so an absent key reads as true; any value other than exactly "Y" reads
		// as false.
		String showSuccessful = workingSet.getProperty("com.qualatia.indelible.client.ShowSuccessfulStatus", "Y");
		if (showSuccessful.equals("Y"))
			return true;
		else
			return false;
	}
	public boolean createVerboseLogFiles()
	{
		// Defaults to "N", so verbose files are off until set.
		String createVerboseLogFilesStr = workingSet.getProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N");
		if (createVerboseLogFilesStr.equals("Y"))
			return true;
		else
			return false;
	}
	public void setCreateVerboseLogFiles(boolean create) 
	{
		if (create)
			workingSet.setProperty("com.qualatia.indelible.client.createVerboseLogFiles", "Y");
		else
			workingSet.setProperty("com.qualatia.indelible.client.createVerboseLogFiles", "N");
	}
	public Level getVerboseLogLevel() 
	{
		// An absent key gives "WARN", and a string that Level cannot parse falls back to
		// Level.WARN.
		Level level = Level.toLevel(workingSet.getProperty("com.qualatia.indelible.client.VerboseLogFileLevel", "WARN"), Level.WARN);
		return level;
	}
	public void setVerboseLogLevel(Level newLevel) 
	{
		// Stores the level's name, such as "DEBUG", which getVerboseLogLevel parses back.
		workingSet.setProperty("com.qualatia.indelible.client.VerboseLogFileLevel", newLevel.toString());
	}
	public boolean getCleanOldLogs() 
	{
		// Defaults to "Y", so automatic purging is on when the key is absent.
		return workingSet.getProperty("com.qualatia.indelible.client.PurgeLogFilesAutomatically", "Y").equals("Y");
	}
	public void setCleanOldLogs(boolean clean) 
	{
		if (clean)
			workingSet.setProperty("com.qualatia.indelible.client.PurgeLogFilesAutomatically", "Y");
		else
			workingSet.setProperty("com.qualatia.indelible.client.PurgeLogFilesAutomatically", "N");
	}
	public int getDaysToRetainLogFiles() 
	{
		// Same recovery as getVersionsToKeep: a bad value is overwritten with "14" in the working
		// set.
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
	public void setDaysToRetainLogFiles(int newDays) 
	{
		workingSet.setProperty("com.qualatia.indelible.client.DaysToRetainLogFiles", Integer.toString(newDays));
	}
	public void setRemoveOldVersions(boolean remove) 
	{
		if (remove)
			workingSet.setProperty("com.qualatia.indelible.RemoveOldVersions", "Y");
		else
			workingSet.setProperty("com.qualatia.indelible.RemoveOldVersions", "N");
	}
	public boolean getRemoveOldVersions() 
	{
		// Defaults to "N", so old versions are kept unless this is set.
		String removeVersionsStr = workingSet.getProperty("com.qualatia.indelible.RemoveOldVersions", "N");
		if (removeVersionsStr.equals("Y"))
			return true;
		else
			return false;
	}
	public void setRetainAuthorization(boolean retain) 
	{
		if (retain)
			workingSet.setProperty("com.qualatia.indelible.client.RetainAuthorization", "Y");
		else
			workingSet.setProperty("com.qualatia.indelible.client.RetainAuthorization", "N");
	}
	public boolean getRetainAuthorization() 
	{
		// Defaults to "Y", so an absent key keeps authorization.
		String retainAuthorizationStr = workingSet.getProperty("com.qualatia.indelible.client.RetainAuthorization", "Y");
		if (retainAuthorizationStr.equals("Y"))
			return true;
		else
			return false;
	}
	public void setCheckForUpdates(boolean check) 
	{
		if (check)
			workingSet.setProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "Y");
		else
			workingSet.setProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "N");
	}
	public boolean getCheckForUpdates() 
	{
		// Defaults to "Y", so the launch check is on when the key is absent.
		String checkForUpdatesStr = workingSet.getProperty("com.qualatia.indelible.client.CheckForUpdatesAtLaunch", "Y");
		if (checkForUpdatesStr.equals("Y"))
			return true;
		else
			return false;
	}
}
