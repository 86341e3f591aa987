/*
 * Exports a local RestoreFileDescriptor as an RMI remote object and forwards each call to it
 * unchanged. The one exception is getChildren, which wraps every child in a new remote object of
 * this class, so a client can walk the tree one level at a time through remote references. The
 * three constructors differ only in how the object is exported: on an anonymous port, on a given
 * port, or with custom socket factories.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FileLike;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

public class RemoteRestoreFileDescriptorImpl extends UnicastRemoteObject
		implements RemoteRestoreFileDescriptor {
	private static final long serialVersionUID = -5886125872088639061L;
	/**
	 * Every method reads this; it is set once in each constructor.
	 */
	private RestoreFileDescriptor localDescriptor;
	
	public RemoteRestoreFileDescriptorImpl(RestoreFileDescriptor localDescriptor) throws RemoteException {
		// Exports this object on an anonymous port as soon as it is constructed.
		super();
		this.localDescriptor = localDescriptor;
	}

	public RemoteRestoreFileDescriptorImpl(RestoreFileDescriptor localDescriptor,	int port)
			throws RemoteException {
		super(port);
		this.localDescriptor = localDescriptor;
	}

	public RemoteRestoreFileDescriptorImpl(RestoreFileDescriptor localDescriptor, int port,	RMIClientSocketFactory csf,
			RMIServerSocketFactory ssf) throws RemoteException {
		super(port, csf, ssf);
		this.localDescriptor = localDescriptor;
	}

	public String getAbsolutePath() throws RemoteException {
		return localDescriptor.getAbsolutePath();
	}

	public FilePath getBackupPartialPath() throws RemoteException {
		return localDescriptor.getBackupPartialPath();
	}

	/**
	 * Unlike getChildren, the child is returned exactly as the local descriptor gives it, not
	 * wrapped in a new remote object.
	 */
	public FileLike getChild(String childName) throws IOException, RemoteException {
		return localDescriptor.getChild(childName);
	}

	public FileLike getChild(FilePath childPath) throws IOException,
			RemoteException {
		return localDescriptor.getChild(childPath);
	}

	public RemoteRestoreFileDescriptor[] getChildren() throws IOException, RemoteException {
		RestoreFileDescriptor children[] = localDescriptor.getChildren();
		// An empty child array gives an empty result. Each child is wrapped with the one-argument
		// constructor, so it is exported on an anonymous port even if this object used a fixed
		// port or custom socket factories.
		RemoteRestoreFileDescriptor [] returnChildren = new RemoteRestoreFileDescriptor[children.length];
		for (int curChildNum = 0; curChildNum < children.length; curChildNum++)
			returnChildren[curChildNum] = new RemoteRestoreFileDescriptorImpl(children[curChildNum]);
		return returnChildren;
	}

	public FilePath getFilePath() throws RemoteException {
		return localDescriptor.getFilePath();
	}

	public ClientFileMetaData getMetaData() throws IOException, RemoteException {
		return localDescriptor.getMetaData();
	}

	public String getName() throws RemoteException {
		return localDescriptor.getName();
	}

	public boolean isDirectory() throws RemoteException {
		return localDescriptor.isDirectory();
	}

	public boolean isFile() throws RemoteException {
		return localDescriptor.isFile();
	}

	public boolean isMountPoint() throws RemoteException {
		return localDescriptor.isMountPoint();
	}

	public long lastModified() throws RemoteException {
		return localDescriptor.lastModified();
	}

	public long length() throws RemoteException {
		return localDescriptor.length();
	}

	public String[] list() throws IOException, RemoteException {
		return localDescriptor.list();
	}

	public long totalLength() throws RemoteException {
		return localDescriptor.totalLength();
	}

}
