package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.ExecutorStatusInfo;
import com.qualatia.indelible.client.logging.LogMessageTarget;
import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.ClientFile;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.DiscBurning;
import com.qualatia.util.discburning.remote.RemoteDiscBurning;
import com.qualatia.util.discburning.remote.RemoteDiscBurningClient;
import com.qualatia.util.logging.LogMessage;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.EventObject;

/**
 * The user interface's end of FrontEndRemote, registered with ExecutorControl.addFrontEndRemote.  The
 * executor's questions go to the interface's burn device and restore volume selectors; mounting is done by
 * this process's volume manager, which runs as the user; log messages the executor sends go to the log
 * targets on the interface's dispatch thread.  The executor asks for at most maxEvents at a time, no more
 * often than every minimumUpdateInterval.
 */
public class FrontEndRemoteImpl extends UnicastRemoteObject implements FrontEndRemote
{
	private static final long serialVersionUID = 1L;
	private int maxEvents;
	private long minimumUpdateInterval;
	private LogMessageTarget [] logTargets;
	private BurnDeviceSelector burnDeviceSelector;
	private CheckCorrectDispatchThread dispatcher;
	private RestoreVolumeSelector restoreVolumeSelector;

	public FrontEndRemoteImpl(int maxEvents, long minimumUpdateInterval, LogMessageTarget [] logTargets,
			BurnDeviceSelector burnDeviceSelector, CheckCorrectDispatchThread dispatcher, RestoreVolumeSelector restoreVolumeSelector) throws RemoteException
	{
		super();
		this.maxEvents = maxEvents;
		this.minimumUpdateInterval = minimumUpdateInterval;
		this.logTargets = logTargets;
		this.burnDeviceSelector = burnDeviceSelector;
		this.dispatcher = dispatcher;
		this.restoreVolumeSelector = restoreVolumeSelector;
	}

	/**
	 * The volume manager checks the volume alone; the application paths take no part in it here.
	 */
	public int ensureMountability(Volume volumeToEnsure, String[] applicationPaths) throws RemoteException
	{
		return SystemInfo.getSystemInfo().getVolumeManager().ensureMountablity(volumeToEnsure);
	}

	public int getMaxEvents() throws RemoteException
	{
		return maxEvents;
	}

	public long getMinimumUpdateInterval() throws RemoteException
	{
		return minimumUpdateInterval;
	}

	public ClientFile loadSpecificVolume(VolumeInfo desiredVolume) throws IOException, RemoteException
	{
		return restoreVolumeSelector.loadSpecificVolume(desiredVolume);
	}

	public int mountVolume(Volume volumeToMount, long timeout, boolean userInteractionAllowed) throws RemoteException
	{
		return SystemInfo.getSystemInfo().getVolumeManager().mountVolume(volumeToMount, timeout, userInteractionAllowed);
	}

	/**
	 * The selector works on a DiscBurning, so the executor's is used through a client of its remote form,
	 * which stops listening to the executor once the choice is made.
	 */
	public BurnSetupProperties selectBurnDevice(RemoteDiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum) throws RemoteException
	{
		DiscBurning localDiscBurning = new RemoteDiscBurningClient(discBurning);
		try
		{
			return burnDeviceSelector.selectBurnDevice(localDiscBurning, executingBackupName, newVolumeName, copyNum);
		}
		finally
		{
			localDiscBurning.close();
		}
	}

	public ClientFile selectNextVolumeForRestore(String[] volumeNames, MediaID[] validMediaIDs) throws IOException, RemoteException
	{
		return restoreVolumeSelector.selectNextVolumeForRestore(volumeNames, validMediaIDs);
	}

	/**
	 * No part of the user interface listens for the executor's events, so they go nowhere.
	 */
	public void sendEvent(EventObject event) throws RemoteException
	{
	}

	/**
	 * Hands the status's messages to every log target, in order, on the dispatch thread.
	 */
	public void sendStatus(final ExecutorStatusInfo status) throws RemoteException
	{
		dispatcher.fireEventsOnDispatchThread(new DeferredEventProcessor(dispatcher)
		{
			public void fireDeferredEvent()
			{
				LogMessage [] messages = status.getMessages();
				for (int curMessageNum = 0; curMessageNum < messages.length; curMessageNum++)
					for (int curTargetNum = 0; curTargetNum < logTargets.length; curTargetNum++)
						logTargets[curTargetNum].updateFromMessage(messages[curMessageNum]);
			}

			public void fireEvent(EventObject eventToFire)
			{
			}

			public void notifyFiringThread()
			{
			}
		});
	}

	public boolean shouldContinueAfterError(BurnFailedException e) throws RemoteException
	{
		return burnDeviceSelector.shouldContinueAfterError(e);
	}

	public int useLimitedPrestagingSpaceOK(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable) throws RemoteException
	{
		return burnDeviceSelector.useLimitedPrestagingSpaceOK(spaceAvailable, prestagingSpaceAvailable, totalSpaceAvailable);
	}
}
