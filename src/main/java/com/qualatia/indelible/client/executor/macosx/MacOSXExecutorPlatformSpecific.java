/*
 * Supplies the Mac OS X parts of the executor. These are a root check at initialization, factories
 * for the Mac execution engine and fast-start manager, launching the GUI app as a chosen user, and
 * the list of program paths trusted for mounts. The GUI path comes from a preference or a default
 * under /Applications, and both the GUI launch and the trusted list are derived from it.
 */
package com.qualatia.indelible.client.executor.macosx;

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
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeSystemCalls;

import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

public class MacOSXExecutorPlatformSpecific extends ExecutorPlatformSpecific
{
	/**
	 * Filled by getTrustedMountApps on its first call and null until then.
	 */
	private String [] trustedApps = null;
	/**
	 * setuid(0) is attempted first and getuid then confirms the result; if either reports
	 * non-root, initialization fails with an InternalError instead of continuing unprivileged.
	 */
	@Override
	protected void platformInit()
	{  
		// Make sure we're running as root.  
		
		if (MacOSXNativeSystemCalls.setuid(0) != 0 || MacOSXNativeSystemCalls.getuid() != 0)
		{
			throw new InternalError("Executor is not running as root!");
		}
	}
	
	@Override
	protected ExecutionEngine createExecutionEngine(ExecutionPlanStorage inEPS, ExecutorControl executorControl)
	{
		return new MacOSXExecutionEngine(inEPS, executorControl);
	}

	@Override
	protected FastStartManager createFastStartManager()
			throws FeatureNotSupportedException
	{
		return new MacOSXFastStartManager();
	}
	
	/**
	 * Returns true as soon as the open command is started, without waiting for it. Returns false
	 * if the user has no active GUI session (matched with equals) or if exec throws IOException.
	 */
	@Override
	protected boolean launchGUI(User userSelecting)
	{
		// Make sure the user has an active GUI before starting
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
				// sudo -u with -H runs open as the selecting user with that user's home directory,
				// so the app starts as that user rather than as root.
				String [] args = {"/usr/bin/sudo", "-H", "-u", userSelecting.getUserName(), "/usr/bin/open", getGUIAppPath()};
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
		// With no preference set, the default is built from the vendor GUI app name; for example,
		// name X gives /Applications/X.app.
		String guiPath = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.guiAppPath");
		if (guiPath == null)
			guiPath = "/Applications/"+VendorProperties.getGUIAppName()+".app";
		return guiPath;
	}

	@Override
	public String[] getTrustedMountApps()
	{
		// Built once and then cached, so later preference changes are not reflected. The list
		// holds the app's main binary, its ResolveAlias helper, the executor path and the
		// executor's resolve-alias path.
		if (trustedApps == null)
		{
			String []trustedAppsArray = {getGUIAppPath()+"/Contents/MacOS/"+VendorProperties.getGUIAppName(), getGUIAppPath()+"/Contents/Helpers/ResolveAlias",
					((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getExecutorPath(),
					((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getExecutorResolveAliasPath(),};
			trustedApps = trustedAppsArray;
		}
		
		return trustedApps;
	}

}
