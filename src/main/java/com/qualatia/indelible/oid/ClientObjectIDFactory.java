package com.qualatia.indelible.oid;

import java.rmi.RemoteException;

/**
 * ObjectIDFactory for a client process: the executor's RemoteOIDSupplier gives the generator and sets
 * the time and uniquifier, so IDs made here never clash with the executor's own.
 */
public class ClientObjectIDFactory extends ObjectIDFactory
{
	private RemoteOIDSupplier supplier;

	public ClientObjectIDFactory(RemoteOIDSupplier inSupplier) throws RemoteException
	{
		super(inSupplier.getGeneratorID());
		supplier = inSupplier;
	}

	public synchronized ObjectID setTimeAndUniquifier(ObjectID setID)
	{
		try
		{
			ObjectID suppliedID = supplier.setTimeAndUniquifier(setID);
			setID.time = suppliedID.time;
			setID.uniquifier = suppliedID.uniquifier;
			return setID;
		} catch (RemoteException e)
		{
			throw new InternalError("Could not get object ID from executor: "+e.getMessage());
		}
	}
}
