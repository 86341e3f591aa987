package com.qualatia.indelible.client.executor.linux;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.executor.ExecutorPlatformSpecific;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

import com.sun.security.auth.module.UnixSystem;

/**
 * Linux hooks for the executor: a root check, the engine factory, GUI launch and the trusted-app list.
 * Linux has no file system event journal here, so fast start is not supported.
 */
public class LinuxExecutorPlatformSpecific extends ExecutorPlatformSpecific
{
	private String [] trustedApps = null;

	/**
	 * The executor runs plans as other users and reads their files, so it must run as root.
	 */
	@Override
	protected void platformInit()
	{
		if (new UnixSystem().getUid() != 0)
		{
			throw new InternalError("Executor is not running as root!");
		}
	}

	@Override
	protected ExecutionEngine createExecutionEngine(ExecutionPlanStorage inEPS, ExecutorControl executorControl)
	{
		return new LinuxExecutionEngine(inEPS, executorControl);
	}

	@Override
	protected FastStartManager createFastStartManager()
			throws FeatureNotSupportedException
	{
		throw new FeatureNotSupportedException("Fast Start is not supported on Linux");
	}

	/**
	 * Launches the GUI as the user, only for a user listed among the active GUI users.  Returns true as
	 * soon as the process starts.
	 */
	@Override
	protected boolean launchGUI(User userSelecting)
	{
		User [] activeGUIUsers = SystemInfo.getSystemInfo().getActiveGUIUsers();
		boolean userActive = false;
		for (int curUserNum = 0; curUserNum < activeGUIUsers.length; curUserNum++)
		{
			if (userSelecting.equals(activeGUIUsers[curUserNum]))
				userActive = true;
		}

		if (userActive)
		{
			try
			{
				String [] args = {"runuser", "-u", userSelecting.getUserName(), "--", getGUIAppPath()};
				Runtime.getRuntime().exec(args);
				return true;
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				return false;
			}
		}
		else
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("The user ({0}) who launched or scheduled the backup is  not logged in - not launching GUI for security reasons", new Serializable[]{userSelecting}));
			return false;
		}
	}

	@Override
	protected String getGUIAppPath()
	{
		// The preference overrides the default /usr/local/bin/<GUI app name>.
		String guiPath = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.guiAppPath");
		if (guiPath == null)
			guiPath = "/usr/local/bin/"+VendorProperties.getGUIAppName();
		return guiPath;
	}

	@Override
	public String[] getTrustedMountApps()
	{
		if (trustedApps == null)
		{
			String []trustedAppsArray = {getGUIAppPath(), LinuxExecutionEngine.getJavaPath()};
			trustedApps = trustedAppsArray;
		}
		return trustedApps;
	}
}
