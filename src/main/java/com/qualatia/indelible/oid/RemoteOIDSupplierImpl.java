/*
 * Exports an ObjectIDFactory over RMI so client processes share its generator and its synchronized
 * time and uniquifier counter. RMI sends the ID argument as a copy, so callers take the time and
 * uniquifier from the returned ID.
 */
package com.qualatia.indelible.oid;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteOIDSupplierImpl extends UnicastRemoteObject implements RemoteOIDSupplier
{
	private static final long serialVersionUID = 4431783470916626187L;
	private ObjectIDFactory oidFactory;

	public RemoteOIDSupplierImpl(ObjectIDFactory inOIDFactory) throws RemoteException
	{
		super();
		oidFactory = inOIDFactory;
	}

	public GeneratorID getGeneratorID() throws RemoteException
	{
		return oidFactory.getGeneratorID();
	}

	public ObjectID setTimeAndUniquifier(ObjectID setID) throws RemoteException
	{
		return oidFactory.setTimeAndUniquifier(setID);
	}
}
