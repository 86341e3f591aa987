package com.qualatia.util.macos.macosx;

import com.qualatia.util.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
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
	
	public int getUID()
	{
		return uid;
	}

	/**
	 * The user's password hash as the system keeps it (/var/db/shadow/hash/<GeneratedUID>,
	 * readable only by root), so a change of password can be noticed; null if it can't be read.
	 */
	public String getPasswordHash()
	{
		try
		{
			Process readProcess = Runtime.getRuntime().exec(new String[]{"/usr/bin/dscl", ".", "-read", "/Users/"+userName, "GeneratedUID"});
			BufferedReader readReader = new BufferedReader(new InputStreamReader(readProcess.getInputStream()));
			String uidLine = readReader.readLine();
			readReader.close();
			if (uidLine == null || uidLine.indexOf(':') < 0)
				return null;
			String generatedUID = uidLine.substring(uidLine.indexOf(':') + 1).trim();
			BufferedReader hashReader = new BufferedReader(new FileReader(new File("/var/db/shadow/hash", generatedUID)));
			String hash = hashReader.readLine();
			hashReader.close();
			return hash;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public File getHomeDirectory()
	{
		return homeDir;
	}

}
