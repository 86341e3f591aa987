package com.qualatia.indelible.client.executor;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Exposes various ExecutorControl features as a remote service. 
 */

public interface ExecutorControl extends Remote
{
	/**
	 * Engine status codes returned by getExecutorStatus. kNotRunning sits outside the 0–13 range.
	 */
	static final int kIdle = 0;
	static final int kBackupScanning = 1;
	static final int kBackupCopying = 2;
	static final int kBackupPaused = 3;
	static final int kBackupScanningAndCopying = 4;
	static final int kRestoreCopying = 5;
	static final int kRestorePaused = 6;
	static final int kRestoreScanning = 7;
	static final int kRestoreCopyingAndScanning = 8;
	static final int kRemovingOldVersion = 9;
	static final int kSynchronizeScanning = 10;
	static final int kSynchronizing = 11;
	static final int kSynchronizePaused = 12;
	static final int kStartingOperation = 13;
	
	static final int kNotRunning = 99;
	
	/**
	 * Registration codes returned by registrationStatus. They reuse values from the status codes
	 * above (kNotRegistered and kIdle are both 0), so never compare across the two sets. No
	 * constant here has the value 3.
	 */
	static final int kNotRegistered = 0;
	static final int kTrialPeriod = 1;
	static final int kTrialExpired = 2;
	static final int kRegistered = 4;
	static final int kInvalidRegCode = 5;
	static final int kExpiredRegCode = 6;

	/**
	 * Sets the destination of the log for the ExecutionEngine - for use by the UI
	 * @param socketNum - The socket number to log to
	 * @throws RemoteException 
	 */
	void setLogDestination(int socketNum) throws RemoteException;
	/**
	 * Returns the status of the Executor
	 * @return - Executor status 
	 * @throws RemoteException 
	 */
	int getExecutorStatus() throws RemoteException;
	
	/**
	 * Pauses the Executor immediately
	 */
	void pauseExecutor() throws RemoteException;
	/**
	 * Resumes execution of the Executor immediately
	 */
	void resumeExecutor() throws RemoteException;
	/**
	 * Aborts the current execution plan and resets the execution state
	 */
	void abortCurrentPlan() throws RemoteException;
	/**
	 * Returns whether the user has registered or not
	 */
	int registrationStatus() throws RemoteException;
	/**
	 * Returns the number of days remaining in the trial period
	 */
	int daysRemainingInTrial() throws RemoteException;
	/**
	 * Requests a trial license. This will reset the trial counter to the current date if the current status is not registered.  On expiration the Executor will be suspended.
	 */
	void requestTrial() throws RemoteException, IOException;
	/**
	 * Registers the Executor with a registration code
	 * @param registrationCode
	 * @param registeredUser
	 * @param registeredCompany
	 */
	public void register(String registrationCode, String registeredUser, String registeredCompany) throws RemoteException, IOException;

	/**
	 * Returns null when no code is stored.
	 */
	String getRegCode() throws RemoteException;
	
	String getRegisteredUser() throws RemoteException;
	
	String getRegisteredCompany() throws RemoteException;
	
	/**
	 * Forces the configuration properties file to be reloaded - this is NOT done automatically
	 */
	void reloadPreferences() throws RemoteException, IOException;
	
	/**
	 * engineNum picks the engine slot; the single-engine calls use slot 0.
	 */
	void setEngineStatus(int engineNum, int status) throws RemoteException;
	
	void setSubprocessControl(int engineNum, SubprocessControl subprocessControl) throws RemoteException;
}
