/*
 * Storage contract for inventories: persistent or temporary inventories are created for a given
 * owner or, through the no-argument forms, an owner the implementation chooses, and stored objects
 * are deleted by ID.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.operationqueue.Inventory;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.util.User;

import java.io.IOException;
import java.rmi.RemoteException;

public interface InventoryStorage extends ObjectStorageIF 
{
	public Inventory createPersistentInventory() throws IOException;
	public Inventory createPersistentInventory(User owner) throws IOException;

	public Inventory createTemporaryInventory() throws IOException;
	public Inventory createTemporaryInventory(User owner) throws IOException;
	
	public boolean deleteObject(ObjectID deleteObjID) throws RemoteException, IOException;
}
