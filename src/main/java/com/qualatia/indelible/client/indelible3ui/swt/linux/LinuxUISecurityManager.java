package com.qualatia.indelible.client.indelible3ui.swt.linux;

import com.qualatia.indelible.client.indelible3ui.UISecurityManager;
import com.qualatia.util.FilePath;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.io.IOException;

import org.newsclub.net.unix.AFUNIXSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

/**
 * The user interface runs as the user who started it.  The user of the process is the current
 * user; it is never raised to administrator, and no socket is opened as another user.
 */
public class LinuxUISecurityManager extends UISecurityManager
{
	/**
	 * Null when the executing user cannot be found; the error is logged.
	 */
	@Override
	public User getCurrentUser()
	{
		try
		{
			return SystemInfo.getSystemInfo().getExecutingUser();
		} catch (UserNotFoundException e)
		{
			logger.error(new ErrorLogMessage("Caught exception UserNotFoundException"), e);
			return null;
		}
	}

	@Override
	public AFUNIXSocket openSocketAsUser(AFUNIXSocketAddress controlSocketAddr,
			AFUNIXSocketAddress socketToOpenAddr, User userToOpenAs) throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
	}

	@Override
	public void setPreferences(MonitoredProperties preferences)
	{
	}

	@Override
	public boolean runAppAsAdmin(FilePath appPath, String[] args)
	{
		// This never elevates and always reports false.
		return false;
	}

	@Override
	public void runPerPreferences(boolean checkRunningAsAdmin)
	{
	}
}
