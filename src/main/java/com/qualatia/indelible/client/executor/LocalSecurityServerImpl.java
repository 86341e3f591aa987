/*
 * RMI remote object, exported by the UnicastRemoteObject constructor, that answers requests for a
 * user's password file by asking the LocalPasswordStore given at construction.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.util.User;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class LocalSecurityServerImpl extends UnicastRemoteObject implements LocalSecurityServer
{
    private static final long serialVersionUID = 8255452551681366396L;

    LocalPasswordStore passwordStore;
	
	public LocalSecurityServerImpl(LocalPasswordStore inPasswordStore) throws RemoteException
	{
		passwordStore = inPasswordStore;
	}
	
	public File getUserPasswordFile(User userID) throws RemoteException {
		File returnFile;
		
		returnFile = passwordStore.getUserPasswordFile(userID);
		
		return returnFile;
	}
}
