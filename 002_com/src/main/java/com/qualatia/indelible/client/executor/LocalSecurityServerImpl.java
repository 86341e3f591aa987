/*
 * Answers password-file lookups by handing each request to the LocalPasswordStore given at
 * construction, and keeps no other state.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.User;

import java.io.File;
import java.rmi.RemoteException;

public class LocalSecurityServerImpl implements LocalSecurityServer
{
	LocalPasswordStore passwordStore;
	public LocalSecurityServerImpl(LocalPasswordStore inPasswordStore)
										throws RemoteException
	{
		passwordStore = inPasswordStore;
	}
	
	public File getUserPasswordFile(User userID) throws RemoteException
	{
		// Returns exactly what the store returns for this user, with no checks of its own.
		File returnFile = passwordStore.getUserPasswordFile(userID);
		return returnFile;
	}
}
