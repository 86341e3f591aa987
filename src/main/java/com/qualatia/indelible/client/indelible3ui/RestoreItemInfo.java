package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.RemoteRestoreFileDescriptor;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * One file or folder of a backup, as the executor's restore server offers it.  source is where
 * the browsed tree's root stands, path the item's place below that root ("/" for the root
 * itself, "/a/b" for b in a).
 */
public class RestoreItemInfo
{
	protected RemoteRestoreFileDescriptor descriptor;
	protected FilePath source;
	protected FilePath path;
	private HashMap<String, RemoteRestoreFileDescriptor> children;

	public RestoreItemInfo(RemoteRestoreFileDescriptor descriptor, FilePath source, FilePath path)
	{
		this.descriptor = descriptor;
		this.source = source;
		this.path = path;
	}

	public FilePath getSource()
	{
		return source;
	}

	public FilePath getPath() throws IOException
	{
		return path;
	}

	public RemoteRestoreFileDescriptor getDescriptor()
	{
		return descriptor;
	}

	public ClientFileMetaData getMetaData() throws IOException
	{
		return descriptor.getMetaData();
	}

	public boolean isDirectory() throws IOException
	{
		return descriptor.isDirectory();
	}

	public String[] list() throws RemoteException, IOException
	{
		String [] names = descriptor.list();
		if (names == null)
			return new String[0];
		return names;
	}

	public int getNumChildren() throws RemoteException, IOException
	{
		return list().length;
	}

	/**
	 * Null when the item has no child of that name.  The children are fetched from the server
	 * once, on the first call.
	 */
	public synchronized RestoreItemInfo getChild(String childName) throws IOException
	{
		if (children == null)
		{
			children = new HashMap<String, RemoteRestoreFileDescriptor>();
			RemoteRestoreFileDescriptor [] childDescriptors = descriptor.getChildren();
			if (childDescriptors != null)
			{
				for (RemoteRestoreFileDescriptor curChild:childDescriptors)
					children.put(curChild.getName(), curChild);
			}
		}
		RemoteRestoreFileDescriptor childDescriptor = children.get(childName);
		if (childDescriptor == null)
			return null;
		return new RestoreItemInfo(childDescriptor, source, path.getChild(childName));
	}
}
