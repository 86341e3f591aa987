/*
 * Holds one account's uid, user name, long name and home directory; the constructor sets userName
 * and longName, which are fields inherited from User, directly.
 */
package com.qualatia.util.linux;

import com.qualatia.util.User;

import java.io.File;
import java.io.Serializable;

/**
 * An account of the password database. Users are told apart by uid alone; toString gives the uid.
 */
public class LinuxUser extends User implements Serializable
{
	static final long serialVersionUID = 1L;
	private int uid;
	private File homeDir;
	
	public LinuxUser(int inUID, String inUserName, String inLongName, File inHomeDir)
	{
		uid = inUID;
		userName = inUserName;
		longName = inLongName;
		homeDir = inHomeDir;
	}
	
	public int getUID()
	{
		return uid;
	}
	
	public File getHomeDirectory()
	{
		return homeDir;
	}
	
	public boolean equals(Object checkObject)
	{
		// The exact class is compared, so a subclass instance never equals a LinuxUser, even with
		// the same uid.
		if (checkObject == null || checkObject.getClass() != LinuxUser.class)
			return false;
		return ((LinuxUser)checkObject).uid == uid;
	}
	
	public int hashCode()
	{
		return uid;
	}
	
	public String toString()
	{
		return Integer.toString(uid);
	}
}
