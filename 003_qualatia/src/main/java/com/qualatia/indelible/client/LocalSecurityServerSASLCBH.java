/*
 * Supplies the user name and password for a login through the JAAS callback interface. setup takes
 * the admin user from SystemInfo and reads the first line of that user's password file, found
 * through the local security server, into static fields. handle then answers name and password
 * callbacks from those fields. Because the fields are static, every handler instance shares them,
 * and until setup succeeds the handler answers with fixed fallback credentials.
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

public class LocalSecurityServerSASLCBH implements CallbackHandler {
	
	static String user;
	static String password;
	/**
	 * Set only after the password is read, so a failed read leaves the handler on the fallback
	 * values.
	 */
	static boolean initialized;
	
	static private Class localSecurityServerSASLCBHClass = null;

	/**
	 * The class object is looked up by name once and cached for the log category.
	 */
	private static Category cat = Category.getInstance(localSecurityServerSASLCBHClass == null ? (localSecurityServerSASLCBHClass = classForName("com.qualatia.indelible.client.LocalSecurityServerSASLCBH")) : localSecurityServerSASLCBHClass);

	public static void setup(LocalSecurityServer lss) throws UserNotFoundException, RemoteException, FileNotFoundException, IOException
	{
		User userID = SystemInfo.getSystemInfo().getAdminUser();
		user = userID.getUserName();
		File passwordFile = lss.getUserPasswordFile(userID);
		
		FileReader pwFileReader = new FileReader(passwordFile);
		BufferedReader bufReader = new BufferedReader(pwFileReader);
		try {
			// Only the first line is used, trimmed; an empty file leaves initialized unset.
			password = bufReader.readLine().trim();
			initialized = true;
		} finally {
			bufReader.close();
		}
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {

		// Callbacks are answered in order. Any other callback type stops the loop with
		// UnsupportedCallbackException, and earlier callbacks stay filled.
		for (int i = 0; i < callbacks.length; i++) {

			if (callbacks[i] instanceof NameCallback) {
				if (initialized)
					((NameCallback)callbacks[i]).setName(user);
				else
					((NameCallback)callbacks[i]).setName("indelibleRMI");
			}
			else if (callbacks[i] instanceof PasswordCallback) {
				if (initialized)
					((PasswordCallback)callbacks[i]).setPassword(password.toCharArray());
				else
					((PasswordCallback)callbacks[i]).setPassword("indelibleRMI".toCharArray());
			} else {
				throw new UnsupportedCallbackException
				(callbacks[i]);
			}
		}
	}

	@SuppressWarnings("unchecked")
    static Class classForName(String className)
    {
        try
        {
        	return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        { 
            // A missing class becomes NoClassDefFoundError, with the lookup failure as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); 
        }
    }
}
