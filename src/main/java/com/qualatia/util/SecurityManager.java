package com.qualatia.util;

import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;

import org.apache.log4j.Logger;

/**
 * Who the calling thread acts for (SystemInfo.getSecurityManager()). This class keeps the user a
 * thread was asked to act for; a platform that can switch a thread's identity (access tokens,
 * effective uid) overrides these methods to do so. Without that, files are reached with the
 * process's own rights.
 */
public class SecurityManager
{
	private ThreadLocal<User> actingUser = new ThreadLocal<User>();
	
	/**
	 * Back to the process's own identity.
	 */
	public void RevertToSelf()
	{
		actingUser.remove();
	}
	
	/**
	 * Loads the access tokens impersonation needs; there are none to load here.
	 */
	public void SetSecurityTokens()
	{
	}
	
	public void runAsUser(User user)
	{
		actingUser.set(user);
	}
	
	/**
	 * Acts for the user this program runs for.
	 */
	public void runAsUser()
	{
		try
		{
			runAsUser(SystemInfo.getSystemInfo().getUser());
		}
		catch (UserNotFoundException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Current user not found"), e);
		}
	}
	
	/**
	 * The service runs as the administrator, so this is its own identity.
	 */
	public void runAsSystemAdmin()
	{
		RevertToSelf();
	}
	
	public boolean isImpersanatingUser()
	{
		return actingUser.get() != null;
	}
}
