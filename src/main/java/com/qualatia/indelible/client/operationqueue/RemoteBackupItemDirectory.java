/*
 * Adds the directory calls for creating and removing children and counting attached ones; created
 * children come back as remote items, directories as remote directories.
 */
package com.qualatia.indelible.client.operationqueue;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * A BackupItemDirectory as seen from another process.
 */
public interface RemoteBackupItemDirectory extends RemoteBackupItem
{
	public RemoteBackupItem createChild(String childName, int childOperation) throws IOException, RemoteException;
	public RemoteBackupItemDirectory createChildDirectory(String childName, int childOperation) throws IOException, RemoteException;
	public int getNumAttachedChildren() throws RemoteException;
	public void removeChild(String childName) throws RemoteException;
}
