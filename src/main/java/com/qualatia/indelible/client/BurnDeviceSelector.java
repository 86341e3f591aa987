package com.qualatia.indelible.client;

import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.DiscBurning;

import java.rmi.RemoteException;

/**
 * The user interface's part in burning a disc: choosing the burner and answering when space or a burn
 * runs short.  FrontEndRemoteImpl hands the executor's questions to it.
 */
public interface BurnDeviceSelector
{
	public BurnSetupProperties selectBurnDevice(DiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum);
	public boolean shouldContinueAfterError(BurnFailedException e) throws RemoteException;
	public int useLimitedPrestagingSpaceOK(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable);
}
