/*
 * Supplies the Mac OS X pieces of the executor. It requires root at startup, creates the Mac
 * execution engine and fast-start manager, and opens the GUI application as a given user only when
 * that user has an active GUI session.
 */
package com.qualatia.indelible.client.executor.macosx;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutorPlatformSpecific;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeSystemCalls;

import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

public class MacOSXExecutorPlatformSpecific extends ExecutorPlatformSpecific
{
	@Override
	protected void platformInit() {
		// Make sure we're running as root
		int curUID = MacOSXNativeSystemCalls.setuid(0);
		// Both the setuid result and a fresh getuid must be 0; otherwise startup stops with an
		// InternalError.
		if (curUID != 0 || MacOSXNativeSystemCalls.getuid() != 0)
		{
			throw new InternalError("Executor is not running as root!");
		}
		
	}
	@Override
	protected ExecutionEngine createExecutionEngine(ExecutionPlanStorage inEPS) 
	{
		return new MacOSXExecutionEngine(inEPS);
	}
	@Override
	protected FastStartManager createFastStartManager()
			throws FeatureNotSupportedException {
		return new MacOSXFastStartManager();
	}
	@Override
	protected boolean launchGUI(User userSelecting) 
	{
		// The loop keeps scanning after a match, so a user listed more than once is still just
		// marked active.
		User [] activeGUIUsers = SystemInfo.getSystemInfo().getActiveGUIUsers();
		boolean userActive = false;
		for (int curUserNum = 0; curUserNum < activeGUIUsers.length; curUserNum++)
		{
			if (userSelecting.equals(activeGUIUsers[curUserNum]))
				userActive = true;
		}
		if (userActive)
		{
			// Launch the GUI as the selecting user by calling /usr/bin/sudo
			
			try {
				// sudo -u runs open as the selecting user rather than root; the process is not
				// waited on, so true means it launched, not that the GUI opened.
				Runtime.getRuntime().exec(new String [] { 
						"/usr/bin/sudo", 
						"-u",
						userSelecting.getUserName(),
						"/usr/bin/open",
						getGUIAppPath()
				});
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				return false;
			}
		}
		else	// The user is currently not logged in, we won't launch the GUI
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("The user ({0}) who launched or scheduled the backup is  not logged in - not launching GUI for security reasons", new Serializable[]{userSelecting}));
			return false;
		}
		return true;
	}
	@Override
	protected String getGUIAppPath() {
		// A guiAppPath preference overrides the default /Applications/<app dir>/<GUI name>.app
		// built from vendor properties.
		String guiPath = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.guiAppPath");
		if (guiPath == null)
			guiPath = "/Applications/"+VendorProperties.getAppDirName()+"/"+VendorProperties.getGUIAppName()+".app";
		return guiPath;
	}

}
