/*
 * Windows UI security hooks: the current user is built from the logged-in user name that
 * WindowsProcess reports. Opening sockets as another user and launching apps as admin are not
 * available. The preference and property-change hooks do nothing.
 */
package com.qualatia.indelible.client.windows;

import com.qualatia.indelible.client.indelible3ui.UISecurityManager;
import com.qualatia.util.FilePath;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.User;
import com.qualatia.util.windows.WindowsProcess;
import com.qualatia.util.windows.WindowsUser;

import java.beans.PropertyChangeEvent;
import java.io.IOException;

import org.newsclub.net.unix.AFUNIXSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

public class WindowsUISecurityManager extends UISecurityManager 
{

	@Override
	public User getCurrentUser() 
	{
		WindowsProcess wp = new WindowsProcess();
		String userName = wp.GetLoggedInUser();
		return new WindowsUser(userName);
	}

	@Override
	public AFUNIXSocket openSocketAsUser(
			AFUNIXSocketAddress controlSocketAddr,
			AFUNIXSocketAddress socketToOpenAddr, User userToOpenAs)
			throws IOException 
	{
		// Always throws, so callers cannot open sockets as another user on Windows.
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
	public boolean runAppAsAdmin(FilePath appPath, String [] args) {
		// Reports false without starting the app.
		return false;
	}

	@Override
	public void runPerPreferences(boolean checkRunningAsAdmin) 
	{
		
	}

}
