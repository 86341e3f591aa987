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

/**
 * <code>LocalSecurityServerSASLCBH</code> implements a CallbackHandler
 * for use by Client nodes that are answering challenges issued by servers.
 *
 */
public class LocalSecurityServerSASLCBH implements CallbackHandler {
    static String user;
    static String password;
    
    static boolean initialized = false;
    
    private static Category cat = Category.getInstance(LocalSecurityServerSASLCBH.class);


    /**
     * Reads the current user's name and the password from the user's password file
     * provided by the local security server.
     */
    public static void setup(LocalSecurityServer lss) throws UserNotFoundException, RemoteException, FileNotFoundException, IOException {
    	User userID = SystemInfo.getSystemInfo().getUser();
        user = userID.getUserName();
    	File passwordFile = lss.getUserPasswordFile(userID);
    	FileReader pwFileReader = new FileReader(passwordFile);
    	BufferedReader bufReader = new BufferedReader(pwFileReader);
    	try {
        password = bufReader.readLine().trim();
    	} finally {
    		bufReader.close();
    	}
        initialized = true;
    }

    /**
     * Invoked by the SASL mechanisms to get the credentials.
     * The <code>callbacks</code> parameter will contain either a <code>NameCallback</code>
     * or <code>PasswordCallback</code> instance.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i=0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
            	if (initialized)
            		((NameCallback)callbacks[i]).setName(user);
            	else
            		((NameCallback)callbacks[i]).setName("indelibleRMI");
            } else if (callbacks[i] instanceof PasswordCallback) {
            	if (initialized)
            		((PasswordCallback)callbacks[i]).setPassword(password.toCharArray());
            	else
            		((PasswordCallback)callbacks[i]).setPassword("indelibleRMI".toCharArray());
            } else 
                throw new UnsupportedCallbackException(callbacks[i]);
        }
    }
}
