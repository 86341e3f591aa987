package com.qualatia.indelible.client;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * A remote object exported with the socket factories the program sets once for all of its remote
 * objects (SASL sockets in the Windows executor, UNIX-domain sockets in the Mac program); plain
 * sockets while none are set.
 */
public class IndelibleUnicastRemoteObject extends UnicastRemoteObject
{
	private static final long serialVersionUID = 1L;
	private static RMIClientSocketFactory defaultCSF;
	private static RMIServerSocketFactory defaultSSF;

	protected IndelibleUnicastRemoteObject() throws RemoteException
	{
		super(0, defaultCSF, defaultSSF);
	}

	public static void setDefaultCSF(RMIClientSocketFactory csf)
	{
		defaultCSF = csf;
	}

	public static void setDefaultSSF(RMIServerSocketFactory ssf)
	{
		defaultSSF = ssf;
	}
}
