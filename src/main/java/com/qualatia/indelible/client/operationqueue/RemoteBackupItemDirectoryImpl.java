/*
 * Serves a local directory item to remote callers. Child lookups and creations go to the local
 * directory, and each result is wrapped by makeRemote, which picks the directory or plain remote
 * type.
 */
package com.qualatia.indelible.client.operationqueue;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * Exports a LocalBackupItemDirectory; children are handed out as new remote items.
 */
public class RemoteBackupItemDirectoryImpl extends RemoteBackupItemImpl implements RemoteBackupItemDirectory
{
	private static final long serialVersionUID = 1L;
	private LocalBackupItemDirectory localDirectory;
	
	public RemoteBackupItemDirectoryImpl(LocalBackupItemDirectory localDirectory) throws RemoteException
	{
		super(localDirectory);
		this.localDirectory = localDirectory;
	}

	@Override
	public RemoteBackupItem getChild(String childName) throws IOException, RemoteException
	{
		// The local result is cast to LocalBackupItem, which makeRemote requires; a null child
		// stays null through makeRemote.
		return makeRemote((LocalBackupItem)localDirectory.getChild(childName));
	}

	public RemoteBackupItem createChild(String childName, int childOperation) throws IOException, RemoteException
	{
		return makeRemote((LocalBackupItem)localDirectory.createChild(childName, childOperation));
	}

	public RemoteBackupItemDirectory createChildDirectory(String childName, int childOperation) throws IOException, RemoteException
	{
		return new RemoteBackupItemDirectoryImpl((LocalBackupItemDirectory)localDirectory.createChildDirectory(childName, childOperation));
	}

	public int getNumAttachedChildren() throws RemoteException
	{
		return localDirectory.getNumAttachedChildren();
	}

	public void removeChild(String childName) throws RemoteException
	{
		localDirectory.removeChild(childName);
	}
	
	/**
	 * Returns null for null. The directory test comes first so that a directory item gets the type
	 * carrying createChild and removeChild. Each call builds a new wrapper, so asking twice for
	 * one item gives two distinct remote objects.
	 */
	static RemoteBackupItem makeRemote(LocalBackupItem localItem) throws RemoteException
	{
		if (localItem == null)
			return null;
		if (localItem instanceof LocalBackupItemDirectory)
			return new RemoteBackupItemDirectoryImpl((LocalBackupItemDirectory)localItem);
		return new RemoteBackupItemImpl(localItem);
	}
}
