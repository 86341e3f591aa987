/*
 * Publishes a local RestoreServer over RMI, forwarding each call to it. Roots are wrapped in new
 * RemoteRestoreFileDescriptorImpl objects so clients can browse them remotely. loadInventory
 * creates a PauseAbort for the duration of one load, and abortInventoryLoad, which is
 * unsynchronized, uses that same field to stop the load from another call.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

import org.apache.log4j.Logger;

public class RemoteRestoreServerImpl extends UnicastRemoteObject implements RemoteRestoreServer {
	/**
	 * Marked transient, so this reference is not part of the serialized form.
	 */
	private transient RestoreServer localRestoreServer;
	/**
	 * Not null only while a loadInventory call is running; abortInventoryLoad reads it from
	 * another thread.
	 */
	private PauseAbort inventoryLoadPauser;

	private static final long serialVersionUID = -2198210694283681610L;

	public RemoteRestoreServerImpl(RestoreServer localRestoreServer) throws RemoteException {
		super();
		this.localRestoreServer = localRestoreServer;
	}

	public RemoteRestoreServerImpl(RestoreServer localRestoreServer, int port) throws RemoteException {
		super(port);
		this.localRestoreServer = localRestoreServer;
	}

	public RemoteRestoreServerImpl(RestoreServer localRestoreServer, int port,	RMIClientSocketFactory csf,
			RMIServerSocketFactory ssf) throws RemoteException {
		super(port, csf, ssf);
		this.localRestoreServer = localRestoreServer;
	}

	public void close() throws IOException, RemoteException, AbortedException {
		localRestoreServer.close();
	}

	public RemoteRestoreFileDescriptor getRoot(Date version, int inventoryTimeCode) throws RemoteException {
		return new RemoteRestoreFileDescriptorImpl(localRestoreServer.getRoot(version, inventoryTimeCode));
	}

	public Date[] getRootDates() throws RemoteException {
		return localRestoreServer.getRootDates();
	}

	public void abortInventoryLoad() throws RemoteException {
		// When no load is running the field is null and the call does nothing.
		if (inventoryLoadPauser != null)
			inventoryLoadPauser.abort(1);
	}

	/**
	 * Synchronized, so two loads on one object run one after the other and never overwrite each
	 * other's pauser.
	 */
	public synchronized void loadInventory() throws RemoteException, IOException, AbortedException {
		inventoryLoadPauser = new PauseAbort(Logger.getLogger(getClass()));
		try
		{
			localRestoreServer.loadInventory(inventoryLoadPauser);
		}
		catch (NotFinalDiscException n)
		{
			// NotFinalDiscException is rethrown as it is, so the caller can tell it apart from
			// other failures.
			throw n;
		}
		catch (Throwable t)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught an exception parsing inventory file"), t);
			// Anything else thrown is logged with its cause, then replaced by a plain IOException
			// that carries only a message.
			throw new IOException("Caught exception parsing inventory file");
		}
		finally
		{
			// Clears the pauser on every exit path so a later abort cannot reach a finished load.
			inventoryLoadPauser = null;
		}
	}

	public InventoryID getTempInventoryID() throws RemoteException
	{
		// Only a LocalMultiVolumeRestoreServer supplies a temporary inventory ID; every other
		// server type returns null.
		if (localRestoreServer instanceof LocalMultiVolumeRestoreServer)
		{
			return ((LocalMultiVolumeRestoreServer)localRestoreServer).getTempInventoryID();
		}
		return null;
	}
}
