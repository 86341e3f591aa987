/*
 * Supplies the user name and password to SASL authentication callbacks used with the local
 * security server. The credentials live in static fields, so every handler instance answers with
 * whatever the last setup call stored. If no setup method has run, handle answers with a fixed
 * built-in name and password. The LocalSecurityServer overload takes the current user's name and
 * the first line of that user's password file.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.LocalSecurityServer;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.log4j.Category;

public class LocalSecurityServerSASLCBH implements CallbackHandler
{
	/**
	 * These are static so that handlers created anywhere pick up the credentials set by setup.
	 */
	static String user;
	static String password;
	static boolean initialized = false;
	private static Category cat = Category.getInstance(LocalSecurityServerSASLCBH.class);
	
	public static void setup(LocalSecurityServer lss) throws UserNotFoundException, RemoteException, FileNotFoundException, IOException
	{
		User userID = SystemInfo.getSystemInfo().getUser();
		user = userID.getUserName();
		File passwordFile = lss.getUserPasswordFile(userID);
		FileReader fileReader = new FileReader(passwordFile);
		BufferedReader lineReader = new BufferedReader(fileReader);
		try
		{
			// Only the first line counts, with surrounding whitespace trimmed.
			password = lineReader.readLine().trim();
		}
		finally
		{
			lineReader.close();
		}
		// This is set only after the password has been read, so a failed read leaves initialized
		// as it was before.
		initialized = true;

	}
	
	/**
	 * Calls as userName with userPassword from now on, as a sub-process engine started as another
	 * user calls as the plan's owner
	 */
	public static void setup(String userName, String userPassword)
	{
		user = userName;
		password = userPassword;
		initialized = true;
	}
	
	public LocalSecurityServerSASLCBH()
	{
		
	}
	
	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException 
	{
		// Each name or password callback is filled in turn. Any other callback type throws,
		// leaving the callbacks before it already filled.
		for (int x = 0; x < callbacks.length; x++)
		{
			if (callbacks[x] instanceof NameCallback) 
			{
				if (initialized)
				{
					((NameCallback) callbacks[x]).setName(user);
				}
				else
				{
					((NameCallback) callbacks[x]).setName("indelibleRMI");
				}
			}
			else if (callbacks[x] instanceof PasswordCallback) {
				if (initialized)
					((PasswordCallback) callbacks[x]).setPassword(password.toCharArray());
				else
					((PasswordCallback) callbacks[x]).setPassword("indelibleRMI".toCharArray());
			} else
				throw new UnsupportedCallbackException(callbacks[x]);
		}
	}

}
