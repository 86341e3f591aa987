package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.FrontEndRemote;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.IndelibleRuleSetStorage;
import com.qualatia.indelible.client.objectstorage.InventoryStorage;
import com.qualatia.indelible.client.objectstorage.MediaSetStorage;
import com.qualatia.indelible.client.objectstorage.OperationSetStorage;
import com.qualatia.indelible.client.objectstorage.QueueStorage;
import com.qualatia.indelible.client.objectstorage.RemoteFileOperationQueueStorage;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.oid.RemoteOIDSupplier;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.RemoteRestoreServer;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.discburning.BurnFailedException;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.remote.RemoteDiscBurning;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Remote control interface of the executor, bound in the RMI registry.
 */
public interface ExecutorControl extends Remote
{
	/**
	 * Engine state codes, returned by getExecutorStatus and set through setEngineStatus.
	 */
	public static final int kIdle = 0;
	/**
	 * Backup phases take 1 to 4, and scanning while copying has its own code instead of two
	 * separate flags.
	 */
	public static final int kBackupScanning = 1;
	public static final int kBackupCopying = 2;
	public static final int kBackupPaused = 3;
	public static final int kBackupScanningAndCopying = 4;
	/**
	 * The restore group lists copying before scanning, the reverse of the backup group, so map
	 * these states by name rather than by position.
	 */
	public static final int kRestoreCopying = 5;
	public static final int kRestorePaused = 6;
	public static final int kRestoreScanning = 7;
	public static final int kRestoreCopyingAndScanning = 8;
	public static final int kRemovingOldVersion = 9;
	/**
	 * Synchronize phases take 10 to 12 and codes 13 to 15 follow, so the working states run
	 * unbroken from kIdle at 0 to kBurningDisc at 15.
	 */
	public static final int kSynchronizeScanning = 10;
	public static final int kSynchronizing = 11;
	public static final int kSynchronizePaused = 12;
	public static final int kStartingOperation = 13;
	public static final int kPreStagingDisc = 14;
	public static final int kBurningDisc = 15;
	
	/**
	 * Kept apart from the 0 to 15 range of working states.
	 */
	public static final int kNotRunning = 99;
	
	/**
	 * Registration codes are a separate domain that reuses small numbers, so kNotRegistered and
	 * kIdle are both 0. The value 3 is not used.
	 */
	public static final int kNotRegistered = 0;
	/**
	 * In Executor's hourly check, kTrialExpired suspends the initiators, but waitForRegistration()
	 * returns at once for it, so they are resumed straight away. Only kNotRegistered keeps them
	 * suspended. kTrialPeriod and codes 4 to 7 skip the suspend entirely.
	 */
	public static final int kTrialPeriod = 1;
	public static final int kTrialExpired = 2;
	public static final int kRegistered = 4;
	public static final int kInvalidRegCode = 5;	// A registration code was entered but it is invalid
	public static final int kExpiredRegCode = 6;
	public static final int kPaidUpgradeRequired = 7;	
	
	/**
	 * engineIndex is a long here but an int in setEngineStatus and setSubprocessControl.
	 */
	public int getExecutorStatus(long engineIndex)
		throws RemoteException;
	
	public ExecutorMonitor getExecutorMonitor()
		throws RemoteException;
	
	public void pauseExecutor()
		throws RemoteException;
	
	public void resumeExecutor()
		throws RemoteException;
	
	public void abortCurrentPlan()
	throws RemoteException;

	/**
	 * The executor pauses startup only while this returns kNotRegistered. Its hourly check also
	 * suspends initiators on kTrialExpired.
	 */
	public int registrationStatus()
			throws RemoteException;
	
	public int daysRemainingInTrial()
		throws RemoteException;
	
	public void requestTrial()
		throws RemoteException, IOException;
	
	public void register(String registrationCode, String registeredUser, String registeredCompany)
		throws RemoteException, IOException;
	
	public String getRegCode()
		throws RemoteException;
	
	public String getRegisteredUser()
		throws RemoteException;
	
	public String getRegisteredCompany()
		throws RemoteException;
	
	public void reloadPreferences()
		throws RemoteException, IOException;
	
	/**
	 * newStatus takes the engine codes, 0 to 15 or kNotRunning. The registration codes share those
	 * numbers, so passing the wrong group of constants still compiles.
	 */
	public void setEngineStatus(int engineIndex, int newStatus)
		throws RemoteException;
	
	public void setSubprocessControl(int engineIndex, SubprocessControl subprocessControl)
		throws RemoteException;
	
	public void addFrontEndRemote(FrontEndRemote frontEndRemote)
		throws RemoteException;
	
	public void removeFrontEndRemote(FrontEndRemote frontEndRemote)
		throws RemoteException;
	
	public String getExecutingPlanName()
		throws RemoteException;
	
	/**
	 * Declaring IOException satisfies the RMI rule for Remote methods, since RemoteException is an
	 * IOException.
	 */
	public RemoteRestoreServer getRemoteBackupServer(BackupDest destination, Date restoreAsOf, int protocolID, User loggingInUser, InventoryID serverID, boolean readOnly)
			throws IOException,
			KeysDontMatchException;
	
	public ImmediateExecutionPlan [] getImmediateQueue()
		throws RemoteException;
	
	public boolean isRunningOrQueuedForImmediate(OperationSet targetOS)
		throws RemoteException;
	
	public LocalSecurityServer getLocalSecurityServer()
		throws RemoteException;
	
	public OperationSetStorage getOperationSetStorage()
		throws RemoteException;
	
	public ExecutionPlanStorage getExecutionPlanStorage()
		throws RemoteException;
	
	public MediaSetStorage getMediaSetStorage()
		throws RemoteException;
	
	public IndelibleRuleSetStorage getRuleSetStorage()
		throws RemoteException;
	
	public RemoteOIDSupplier getRemoteOIDSupplier()
		throws RemoteException;
	
	public ExecutionPlanStatusManager getExecutionPlanStatusManager()
		throws RemoteException;
	
	public QueueStorage getQueueStorage()
		throws RemoteException;
	
	public InventoryStorage getInventoryStorage()
		throws RemoteException;
	
	public RemoteFileOperationQueueStorage getRemoteFileOperationQueueStorage()
		throws RemoteException;
	
	/**
	 * On the executor side, shutdown() clears keepRunning in a finally block. runLoop() then
	 * unbinds and force-unexports the bound control object and calls System.exit(0), so remote
	 * stubs stop working after this.
	 */
	public void shutdown()
		throws RemoteException;
	
	public int ensureMountability(Volume volumeToEnsure, String[] applicationPaths)
		throws RemoteException;
	
	public int mountVolume(Volume volumeToMount, long timeout, boolean userInteractionAllowed)
		throws RemoteException;
	
	public BurnSetupProperties selectBurnDevice(RemoteDiscBurning discBurning, String executingBackupName, String newVolumeName, int copyNum, User userSelecting)
		throws RemoteException;
	
	public boolean shouldContinueAfterError(BurnFailedException e)
		throws RemoteException;
	
	public int useLimitedPrestagingSpaceOK(long spaceAvailable, long prestagingSpaceAvailable, long totalSpaceAvailable, User initiatingUser)
		throws RemoteException;
}
