package com.qualatia.indelible.client.executor;

import com.qualatia.util.User;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the executor's security server: hands a client the path of the plain-text
 * password file that the executor keeps for the client's user.
 */
public interface LocalSecurityServer extends Remote
{
	public File getUserPasswordFile(User userID) throws RemoteException;
}
