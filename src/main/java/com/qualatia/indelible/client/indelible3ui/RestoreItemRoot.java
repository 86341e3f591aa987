package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.RemoteRestoreFileDescriptor;
import com.qualatia.util.FilePath;

import java.rmi.RemoteException;

/**
 * The root of a version of a backup.  Its path is "/" and its source is where it stands.
 */
public class RestoreItemRoot extends RestoreItemInfo
{
	public RestoreItemRoot(RemoteRestoreFileDescriptor rootDescriptor) throws RemoteException
	{
		super(rootDescriptor, FilePath.getFilePath(rootDescriptor.getAbsolutePath()), FilePath.getFilePath("/"));
	}
}
