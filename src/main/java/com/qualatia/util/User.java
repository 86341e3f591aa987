package com.qualatia.util;

import java.io.File;
import java.io.Serializable;

/**
 * An account on this machine. Plans, sets and stored objects keep their owner as a User, so it
 * crosses RMI and is written to disk.
 */
public abstract class User implements Serializable
{
	static final long serialVersionUID = 1L;
	protected String userName;
	protected String longName;
	
	public String getUserName()
	{
		return userName;
	}
	
	public String getLongName()
	{
		return longName;
	}
	
	public abstract File getHomeDirectory();
	
	public boolean equals(Object checkObject)
	{
		if (checkObject == null || checkObject.getClass() != getClass())
			return false;
		return userName != null && userName.equals(((User)checkObject).userName);
	}
	
	public int hashCode()
	{
		return userName == null ? 0 : userName.hashCode();
	}
	
	public String toString()
	{
		return userName;
	}
}
