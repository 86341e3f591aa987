package com.qualatia.indelible.client.linux;

import com.qualatia.indelible.client.databackup.UISecurityManager;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;

/**
 * The user interface runs as the user who started it: the user of the process is the current
 * user, it needs no authorization, and it is never raised to administrator, so the run-as calls
 * leave the process's rights as they are.
 */
public class LinuxUISecurityManager extends UISecurityManager
{
	public void setPreferences(MonitoredProperties theProperties)
	{
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
	}

	public void validateAuthorization()
	{
	}

	public void runAsSystemAdmin()
	{
	}

	public void runAsUser()
	{
	}

	public void runPerPreferences()
	{
	}

	public void temporarilyRunAsSystemAdmin()
	{
	}

	public void endTemporaryRun()
	{
	}

	/**
	 * Null when the executing user cannot be found; the error is logged.
	 */
	public User getCurrentUser()
	{
		try
		{
			return SystemInfo.getSystemInfo().getExecutingUser();
		}
		catch (UserNotFoundException e)
		{
			logger.error(new ErrorLogMessage("Caught exception UserNotFoundException"), e);
			return null;
		}
	}
}
