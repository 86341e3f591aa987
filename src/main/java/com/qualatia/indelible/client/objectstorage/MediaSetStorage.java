/*
 * Declares the media set operations a storage backend adds to ObjectStorageIF: update, look up by
 * MediaSetID, list for a user, and delete, each able to fail with RemoteException or IOException.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.oid.MediaSetID;

import java.io.IOException;
import java.rmi.RemoteException;

public interface MediaSetStorage extends ObjectStorageIF
{
	public MediaSet updateMediaSet(MediaSet updateSet) throws RemoteException, IOException;
	public MediaSet retrieveMediaSet(MediaSetID id) throws RemoteException, IOException;
	public MediaSet[] getMediaSetsForUser() throws RemoteException, IOException;
	public void deleteMediaSet(MediaSetID deleteID) throws RemoteException, IOException;
}
