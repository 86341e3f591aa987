/*
 * Remote interface through which a client browses restore roots by date and controls loading of
 * the inventory. A load in progress can be cancelled by a separate call to abortInventoryLoad.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.util.pauseabort.AbortedException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface RemoteRestoreServer extends Remote
{
	/**
	 * The implementation names the int parameter inventoryTimeCode and forwards it unchanged to
	 * the local server.
	 */
	public RemoteRestoreFileDescriptor getRoot(Date version, int incrementalLevel) throws RemoteException;
	
	public void loadInventory() throws RemoteException, IOException, AbortedException;
	
	public void abortInventoryLoad() throws RemoteException;

	public Date[] getRootDates() throws RemoteException;

	public void close() throws IOException, RemoteException, AbortedException;
	
	public InventoryID getTempInventoryID()throws RemoteException;
}
