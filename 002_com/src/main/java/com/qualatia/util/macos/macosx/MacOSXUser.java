package com.qualatia.util.macos.macosx;

import com.qualatia.util.User;

import java.io.File;
import java.io.Serializable;

/**
 * Users are identified by uid alone. toString and equals both use it.
 */
public class MacOSXUser extends User implements Serializable
{
	static final long serialVersionUID = -5195180958018451118L;
	int uid;
	File homeDir;
	
	public MacOSXUser(int inUID, String inUserName, String inLongName, File inHomeDir)
	{
		uid = inUID;
		userName = inUserName;
		longName = inLongName;
		homeDir = inHomeDir;
	}
	public String toString()
	{
		return Integer.toString(uid);
	}
	
	public boolean equals(Object checkObject)
	{
		// Only the exact MacOSXUser class can be equal, and the names and home directory are not
		// compared.
		if (checkObject.getClass() != MacOSXUser.class)
			return false;
		
		MacOSXUser checkUser = (MacOSXUser)checkObject;
		if (checkUser.uid == uid)
			return true;
		return false;
	}
	
	public File getHomeDirectory()
	{
		return homeDir;
	}

}
