package com.qualatia.util.windows;

import com.qualatia.util.User;

import java.io.File;

/**
 * A Windows account, known by its name. Its profile directory sits beside the current user's.
 */
public class WindowsUser extends User
{
	static final long serialVersionUID = 1L;

	public WindowsUser(String userName)
	{
		this.userName = userName;
		this.longName = userName;
	}

	public File getHomeDirectory()
	{
		File currentHome = new File(System.getProperty("user.home"));
		if (currentHome.getName().equalsIgnoreCase(userName))
			return currentHome;
		return new File(currentHome.getParentFile(), userName);
	}
}
