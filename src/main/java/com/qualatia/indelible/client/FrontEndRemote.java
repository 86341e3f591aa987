/*
 * Declares the calls the executor makes back into a registered user interface over RMI. Every call
 * can fail with RemoteException, and the two that return a ClientFile can also throw IOException.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutorStatusInfo;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.remote.RemoteDiscBurning;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventObject;

/**
 * A user interface that has registered with the executor (ExecutorControl.addFrontEndRemote).  The
 * executor asks it the questions a job needs a user for, and sends it events and status.
 */
public interface FrontEndRemote extends Remote
{
	/**
	 * FrontEndRemoteImpl passes only the volume to its volume manager, so applicationPaths is not
	 * used there.
	 */
	public int ensureMountability(Volume volumeToEnsure, String[] applicationPaths) throws RemoteException;
	/**
	 * FrontEndRemoteImpl returns the limit it was constructed with.
	 */
	public int getMaxEvents() throws RemoteException;
	public long getMinimumUpdateInterval() throws RemoteException;
	public ClientFile loadSpecificVolume(VolumeInfo desiredVolume) throws IOException, RemoteException;
	public int mountVolume(Volume volumeToMount, long timeout, boolean userInteractionAllowed) throws RemoteException;
	/**
	 * discBurning is the executor's remote burner. FrontEndRemoteImpl wraps it in a client and
	 * closes that client once the device is chosen.
	 */
	public BurnSetupProperties selectBurnDevice(RemoteDiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum) throws RemoteException;
	public ClientFile selectNextVolumeForRestore(String[] volumeNames, MediaID[] validMediaIDs) throws IOException, RemoteException;
	/**
	 * FrontEndRemoteImpl discards these events.
	 */
	public void sendEvent(EventObject event) throws RemoteException;
	/**
	 * FrontEndRemoteImpl hands the status messages to its log targets on the dispatch thread.
	 */
	public void sendStatus(ExecutorStatusInfo status) throws RemoteException;
	public boolean shouldContinueAfterError(BurnFailedException e) throws RemoteException;
	public int useLimitedPrestagingSpaceOK(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable) throws RemoteException;
}
