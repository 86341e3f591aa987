/*
 * Exposes one LocalBackupItem to remote callers, with the remote methods forwarding to the wrapped
 * local item and returning its result unchanged. Because the class extends UnicastRemoteObject,
 * construction exports the object, so a new instance can receive calls as soon as the constructor
 * returns. The wrapped item is set once in the constructor and never reassigned in this class.
 */
package com.qualatia.indelible.client.operationqueue;

import com.qualatia.util.FilePath;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteBackupItemImpl extends UnicastRemoteObject implements RemoteBackupItem
{
	private static final long serialVersionUID = -5869689341319321504L;
	/**
	 * The local item the forwarding methods delegate to. It is not null-checked, so a null item
	 * makes those methods throw NullPointerException.
	 */
	private LocalBackupItem localItem;
	
	public RemoteBackupItemImpl(LocalBackupItem localItem) throws RemoteException 
	{
		// super() exports this object for remote calls, which is why the constructor can throw
		// RemoteException.
		super();
		this.localItem = localItem;
	}

	@Override
	public String getAbsolutePath() throws RemoteException 
	{
			return(localItem.getAbsolutePath());
	}

	@Override
	public FilePath getBackupPartialPath() throws RemoteException 
	{
		return(localItem.getBackupPartialPath());
	}

	@Override
	public RemoteBackupItem getChild(String childName) throws IOException, RemoteException 
	{
		return(null);
	}

	@Override
	public FilePath getFilePath() throws RemoteException 
	{
		return(localItem.getFilePath());
	}

	@Override
	public Object getIDObject() throws RemoteException {
		return(localItem.getIDObject());
	}

	@Override
	public String getName() throws RemoteException 
	{
		return(localItem.getName());
	}

	@Override
	public int getOperation() throws RemoteException
	{
		return(localItem.getOperation());
	}

	@Override
	public RemoteBackupItemDirectory getParent() throws RemoteException 
	{
		// Builds and exports a new directory wrapper on every call rather than reusing one. The
		// parent is cast to LocalBackupItemDirectory, so a parent of another type fails with
		// ClassCastException.
		return(new RemoteBackupItemDirectoryImpl((LocalBackupItemDirectory)localItem.getParent()));
	}

	@Override
	public int getRootNum() throws RemoteException 
	{
		return(localItem.getRootNum());	}

	@Override
	public boolean isDirectory() throws RemoteException 
	{
		return(localItem.isDirectory());
	}

	@Override
	public boolean isFile() throws RemoteException
	{
		return(localItem.isFile());
	}

	@Override
	public boolean isMountPoint() throws RemoteException
	{
		return(localItem.isMountPoint());
	}

	@Override
	public long lastModified() throws RemoteException
	{
		return(localItem.lastModified());
	}

	@Override
	public long length() throws RemoteException
	{
		return(localItem.length());
	}

	@Override
	public String[] list() throws IOException, RemoteException 
	{
		return(localItem.list());
	}

	@Override
	public void setOperation(int newOperation) throws RemoteException 
	{
		localItem.setOperation(newOperation);

	}

	@Override
	public long totalLength() throws RemoteException {
		return(localItem.totalLength());
	}

	@Override
	public void finished() throws RemoteException {
		localItem.finished();

	}

	@Override
	public Serializable getProperty(String propertyName) throws IOException, RemoteException
    {
        return(localItem.getProperty(propertyName));
    }

    @Override
    public void setProperty(String propertyName, Serializable property) throws IOException, RemoteException
    {
        localItem.setProperty(propertyName, property);
    }

    @Override
    public String[] getPropertyNames() throws IOException, RemoteException
    {
        return(localItem.getPropertyNames());
    }
}
