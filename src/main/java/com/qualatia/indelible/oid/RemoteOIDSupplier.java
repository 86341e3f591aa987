package com.qualatia.indelible.oid;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Lets a client process issue object IDs from the executor's generator
 */
public interface RemoteOIDSupplier extends Remote
{
	public GeneratorID getGeneratorID() throws RemoteException;
	public ObjectID setTimeAndUniquifier(ObjectID setID) throws RemoteException;
}
