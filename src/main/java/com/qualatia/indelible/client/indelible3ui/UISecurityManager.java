package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.FilePath;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.User;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.newsclub.net.unix.AFUNIXSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

/**
 * The platform's rules for whom the user interface runs as.  Each platform factory holds one
 * (MVCFactory.getSecurityManager).  It follows the preferences it is given, as a listener to them.
 */
public abstract class UISecurityManager implements PropertyChangeListener
{
	protected Logger logger = Logger.getLogger(getClass());

	public abstract User getCurrentUser();

	/**
	 * Opens the UNIX socket socketToOpenAddr as userToOpenAs, with controlSocketAddr as the channel
	 * the opened socket is handed back on.
	 */
	public abstract AFUNIXSocket openSocketAsUser(AFUNIXSocketAddress controlSocketAddr,
			AFUNIXSocketAddress socketToOpenAddr, User userToOpenAs) throws IOException;

	public abstract void setPreferences(MonitoredProperties preferences);

	/**
	 * Starts the application at appPath with administrator rights.  Returns false when it could not
	 * be started so.
	 */
	public abstract boolean runAppAsAdmin(FilePath appPath, String [] args);

	/**
	 * Makes the user interface run as the preferences ask (as administrator or as the user).  With
	 * checkRunningAsAdmin, a user interface running as administrator that should not is also
	 * changed.
	 */
	public abstract void runPerPreferences(boolean checkRunningAsAdmin);
}
