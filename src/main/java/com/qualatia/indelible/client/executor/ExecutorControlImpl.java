/*
 * Serves remote control calls for a backup executor. It relays pause, resume, abort, status and
 * plan-name requests to the shared ExecutorStatus singleton for engine 0, and keeps registration
 * and a 30-day trial in the executor's preference properties. register and requestTrial write
 * those properties and persist them with IndelibleClientPreferences.storeProperties, while
 * registrationStatus and daysRemainingInTrial read them back. The remaining methods hand out
 * storage objects, servers and queue checks. shutdown goes ahead only for the SASL-authenticated
 * admin user.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.KeysDontMatchException;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.SynchronizationExecutionAction;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.IndelibleRuleSetStorage;
import com.qualatia.indelible.client.objectstorage.InventoryStorage;
import com.qualatia.indelible.client.objectstorage.MediaSetStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.objectstorage.OperationSetStorage;
import com.qualatia.indelible.client.objectstorage.QueueStorage;
import com.qualatia.indelible.client.objectstorage.RemoteFileOperationQueueStorage;
import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.indelible.oid.RemoteOIDSupplier;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.RemoteRestoreServer;
import com.qualatia.indelible.server.RemoteRestoreServerImpl;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.activation.RegistrationCode;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.logging.iGeekLogger;

import garnono.sasl.rmi.SaslClientSocketFactory;
import garnono.sasl.rmi.SaslServerSocketFactory;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

import org.apache.log4j.Logger;

public class ExecutorControlImpl extends ControlImplBase implements ExecutorControl
{
	/**
	 * Owning executor; it supplies the preferences, the immediate and engine queues, and the lss,
	 * rfoqs, ros and epsm objects returned by the getters below.
	 */
	private Executor executor;
	
	/**
	 * The L suffix makes the product long: 30*24*60*60*1000 = 2,592,000,000, which is above the
	 * int maximum of 2,147,483,647 and would overflow in int arithmetic.
	 */
	static final long	kTrialPeriodMillis = 30L * 24 * 60 * 60 * 1000;	// 30 days in ms;
	
	
	/**
	 * Preference keys. register writes the code, user and company keys and clears the trial key;
	 * requestTrial writes the trial key as a millisecond timestamp string.
	 */
	static final String		kRegCodePropertyName = "com.qualatia.indelible.databackup.regcode";
	static final String	kRegisteredUserPropertyName = "com.qualatia.indelible.databackup.registeredUser";
	static final String	kRegisteredCompanyPropertyName = "com.qualatia.indelible.databackup.registeredCompany";
	static final String	kTrialStartPropertyName = "com.qualatia.indelible.databackup.trialStart";
	
	
	public ExecutorControlImpl(Executor inExecutor)
	{
		executor = inExecutor;
		// Stores the singleton in the inherited field, but the methods here call
		// ExecutorStatus.getExecutorStatus() again instead of using it.
		executorStatus = ExecutorStatus.getExecutorStatus();
	}
	
	@Override
	public int getExecutorStatus(long timeToWait) throws RemoteException
	{
		// getEngineStatus yields one entry per engine, and only engine 0's entry is returned.
		// timeToWait is passed through unchanged.
		int [] status = ExecutorStatus.getExecutorStatus().getEngineStatus(timeToWait);
		int returnStatus = 0;
		returnStatus = status[0];
		return returnStatus;
	}
	
	@Override
	public void setEngineStatus(int engineNum, int status)
	{
		ExecutorStatus.getExecutorStatus().setEngineStatus(engineNum, status);
	}

	@Override
	public void pauseExecutor() throws RemoteException {
		ExecutorStatus.getExecutorStatus().pauseExecutionEngine(0);
	}
	
	@Override
	public void resumeExecutor() throws RemoteException
	{
		ExecutorStatus.getExecutorStatus().resumeExecutionEngine(0);
	}

	@Override
	public void abortCurrentPlan() throws RemoteException
	{
		ExecutorStatus.getExecutorStatus().abortExecutionEngine(0);
	}

	@Override
	public void setSubprocessControl(int engineNum, SubprocessControl controller)
			throws RemoteException
	{
		ExecutorStatus.getExecutorStatus().setSubprocessControl(engineNum, controller);
	}

	@Override
	public void register(String regCode, String registeredUser, String registeredCompany)
			throws RemoteException, IOException
	{
		// There may be several candidate codes for the string. The loop has no break, so checkCode
		// ends as the last candidate that is valid now.
		RegistrationCode [] regCodesForVendor = VendorProperties.getCheckRegCodes(regCode);
		RegistrationCode checkCode = null;
		boolean notValid = true;
		Date now = new Date();
		for (int curRegCodeNum = 0; curRegCodeNum < regCodesForVendor.length; curRegCodeNum++)
		{
			if (regCodesForVendor[curRegCodeNum].isValid(now))
			{
				notValid = false;
				checkCode = regCodesForVendor[curRegCodeNum];
			}
		}
	
		// With no valid candidate, the stored registration is wiped and saved, and the method
		// returns normally. The trial key is left as it was, and callers see the outcome through
		// registrationStatus.
		if (notValid)
		{
			executor.getPreferences().remove(kRegCodePropertyName);
			executor.getPreferences().remove(kRegisteredUserPropertyName);
			executor.getPreferences().remove(kRegisteredCompanyPropertyName);
			try
			{
				IndelibleClientPreferences.storeProperties();
			} catch (IOException e)
			{
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutorControlImpl.6" //$NON-NLS-1$ //$NON-NLS-2$
						), e);
				throw e;
			}
			return;
		}
		else
		{
			// Clearing the trial start means that if the stored code later rates 0 or 7,
			// registrationStatus finds no trial to report in its place.
			executor.getPreferences().remove(kTrialStartPropertyName);
			executor.getPreferences().setProperty(kRegCodePropertyName, checkCode.toString());
			executor.getPreferences().setProperty(kRegisteredUserPropertyName, registeredUser);
			executor.getPreferences().setProperty(kRegisteredCompanyPropertyName, registeredCompany);
			// Unlike the failure branch, an IOException here propagates without being logged.
			IndelibleClientPreferences.storeProperties();
		}
	}

	@Override
	public int registrationStatus() throws RemoteException
	{
		String regCode = executor.getPreferences().getProperty(kRegCodePropertyName);
		int returnStatus = 0;
		if (regCode != null)
		{
			returnStatus = getRegCodeStatus(regCode);
		}
		// Status 0 (no code stored) or 7 from getRegCodeStatus gives way to a trial if one was
		// started. For example, a trial begun 31 days ago gives 2,678,400,000 ms elapsed, which is
		// more than kTrialPeriodMillis, so the result is 2; at 10 days elapsed it is 1.
		if (returnStatus == 0 || returnStatus == 7)
		{
			// Check for a trial license
			String trialStart = executor.getPreferences().getProperty(kTrialStartPropertyName);
			if (trialStart != null)
			{
				// A malformed stored value makes parseLong throw NumberFormatException out of this
				// method.
				long trialStartTime = Long.parseLong(trialStart);
				if (System.currentTimeMillis() - trialStartTime > kTrialPeriodMillis)
				{
					returnStatus = 2;
				}
				else
				{
					returnStatus = 1;
				}
			}
		}
		return returnStatus;
	}

	/**
	 * Rates a code by its candidates. It returns 4 if any candidate is valid now. Otherwise it
	 * returns 6 if any candidate has a lifetime other than 255, then 7 if some upgradeable
	 * candidate is valid now, else 5. An empty candidate array skips both loops and goes straight
	 * to the upgradeable check.
	 */
	private int getRegCodeStatus(String regCode)
	{
		RegistrationCode [] regCodesForVendor = VendorProperties.getCheckRegCodes(regCode);
		boolean valid = false;
		Date now = new Date();
		for (int curRegCodeNum = 0; curRegCodeNum < regCodesForVendor.length; curRegCodeNum++)
		{
			if (regCodesForVendor[curRegCodeNum].isValid(now))
			{
				valid = true;
				break;
			}
		}
		if (!valid)
		{
			for (int curRegCodeNum = 0; curRegCodeNum < regCodesForVendor.length; curRegCodeNum++)
			{
				if ((regCodesForVendor[curRegCodeNum].getLifetime() != 255))
				{
					return 6;
				}
			}
			RegistrationCode [] upgradeableRegCodes = VendorProperties.getCheckUpgradeableRegCodes(regCode);
			for (int curRegCodeNum = 0; curRegCodeNum < upgradeableRegCodes.length; curRegCodeNum++)
			{
				if (upgradeableRegCodes[curRegCodeNum].isValid(now))
				{
					return 7;
				}
			}
			return 5;
		}
		return 4;
	}
	@Override
	public void requestTrial() throws RemoteException, IOException
	{
		// Each call re-reads the preferences. Only statuses 0 and 7 may start a trial, so a
		// running trial (1), an expired trial (2) or a registered status cannot restart the clock.
		if (registrationStatus() != 0 && registrationStatus() != 7)
			throw new IllegalArgumentException("Status must be \"not registered\" to request trial"); //$NON-NLS-1$
		String trialStart = Long.toString(System.currentTimeMillis());
		executor.getPreferences().setProperty(kTrialStartPropertyName, trialStart);
		try {
			IndelibleClientPreferences.storeProperties();
		} catch (IOException e) {
	        logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutorControlImpl.6" //$NON-NLS-1$ //$NON-NLS-2$
	                ), e);
			throw e;
		}
	}

	@Override
	public int daysRemainingInTrial() throws RemoteException
	{
		// With no trial recorded, the default "0" makes trialLength the whole epoch time, far
		// above the period, so the result is 0.
		String trialStartString = executor.getPreferences().getProperty(kTrialStartPropertyName, "0"); //$NON-NLS-1$
		long trialStartTime = Long.parseLong(trialStartString);
		long trialLength = System.currentTimeMillis() - trialStartTime;
		if (trialLength < kTrialPeriodMillis)
		{
			// The +1 counts a partly used day as a whole day. For example, with 1000 ms elapsed,
			// (2,592,000,000 − 1000) / 86,400,000 = 29, and adding 1 returns 30.
			int daysRemaining = (int)((kTrialPeriodMillis - trialLength) / (24 * 60 * 60 * 1000)) + 1;
			return daysRemaining;
		}
		else
			return 0;
	}

	@Override
	public String getRegCode() throws RemoteException
	{
		// Null when register has never succeeded or a failed register removed the key.
		String regCode = executor.getPreferences().getProperty(kRegCodePropertyName);
		return regCode;
	}

	@Override
	public String getRegisteredCompany() throws RemoteException
	{
		String returnCompany = executor.getPreferences().getProperty(kRegisteredCompanyPropertyName);
		return returnCompany;
	}

	@Override
	public String getRegisteredUser() throws RemoteException
	{
		String returnUser = executor.getPreferences().getProperty(kRegisteredUserPropertyName);
		return returnUser;
	}

	@Override
	public void reloadPreferences() throws RemoteException, IOException
	{
		// Reloads the properties from storage, so the getters above see values written by another
		// process.
		IndelibleClientPreferences.reloadProperties();
	}

    @Override
    public String getExecutingPlanName() throws RemoteException
    {
        // Like the other status calls, this reports engine 0 only.
        return ExecutorStatus.getExecutorStatus().getExecutingPlanName(0);
    }
    
    @Override
    public RemoteRestoreServer getRemoteBackupServer(BackupDest dest, Date versionTime, int incrementalLevel, User trashCanOwner,
            InventoryID tempInventoryID, boolean deleteInventoryOnClose)
            throws IOException, KeysDontMatchException
    {
        // Wraps the destination's restore server in a RemoteRestoreServerImpl built with SASL
        // client and server socket factories, so remote callers reach it over SASL sockets.
        RemoteRestoreServerImpl returnServer = new RemoteRestoreServerImpl(dest.getRestoreServer("", versionTime, incrementalLevel, trashCanOwner, //$NON-NLS-1$
                tempInventoryID, deleteInventoryOnClose, (iGeekLogger) Logger.getLogger("com.qualatia.indelible"),  //$NON-NLS-1$
                null, true), 0, new SaslClientSocketFactory(), new SaslServerSocketFactory());
        return returnServer;
    }
    @Override
    public ImmediateExecutionPlan[] getImmediateQueue()
    {
        return executor.getImmediateQueue();
    }

    @Override
    public boolean isRunningOrQueuedForImmediate(OperationSet checkSet) throws RemoteException
    {
        // Searches in order: the plan running on engine 0, the immediate queue, then the engine's
        // queue. It returns true at the first plan that holds checkSet. The running plan may be
        // null, which planContainsOperationSet treats as no match.
        ExecutionPlan executingPlan = ExecutorStatus.getExecutorStatus().getExecutingPlan(0);
        if (planContainsOperationSet(executingPlan, checkSet))
            return true;
        ImmediateExecutionPlan [] checkPlans = getImmediateQueue();
        for (int curCheckPlanNum = 0; curCheckPlanNum < checkPlans.length; curCheckPlanNum++)
        {
            if (planContainsOperationSet(checkPlans[curCheckPlanNum], checkSet))
                return true;
        }
        ExecutionPlan [] enginePlans = executor.executionEngine.getQueue();
        for (int curEnginePlanNum = 0; curEnginePlanNum < enginePlans.length; curEnginePlanNum++)
        {
            if (planContainsOperationSet(enginePlans[curEnginePlanNum], checkSet))
                return true;
        }
        return false;
    }

    /**
     * Matches only backup and synchronization actions, comparing their set with equals; all other
     * action types are ignored. A null plan yields false.
     */
    boolean planContainsOperationSet(ExecutionPlan checkPlan, OperationSet checkSet)
    {
        if (checkPlan == null)
            return false;
        ExecutionAction [] checkActions = checkPlan.listExecutionActions();
        for (int curActionNum = 0; curActionNum < checkActions.length; curActionNum++)
        {
            if (checkActions[curActionNum] instanceof BackupExecutionAction)
            {
                BackupExecutionAction checkBEA = (BackupExecutionAction) checkActions[curActionNum];
                if (checkBEA.getBackupSet().equals(checkSet))
                    return true;
            }
            if (checkActions[curActionNum] instanceof SynchronizationExecutionAction)
            {
                SynchronizationExecutionAction checkSEA = (SynchronizationExecutionAction) checkActions[curActionNum];
                if (checkSEA.getSynchronizationSet().equals(checkSet))
                    return true;
            }
        }
        return false;
    }

	@Override
	public ExecutionPlanStorage getExecutionPlanStorage() throws RemoteException
	{
		// The storage getters return the process-wide instances from ObjectStorage's static
		// accessors, not per-executor objects.
		return ObjectStorage.getExecutionPlanStorage();
	}

	@Override
	public InventoryStorage getInventoryStorage() throws RemoteException
	{
		return ObjectStorage.getInventoryStorage();
	}

	@Override
	public LocalSecurityServer getLocalSecurityServer() throws RemoteException
	{
		// This getter and the rfoqs, ros and epsm getters below return the executor's own fields
		// directly.
		return executor.lss;
	}

	@Override
	public MediaSetStorage getMediaSetStorage() throws RemoteException
	{
		return ObjectStorage.getMediaSetStorage();
	}

	@Override
	public OperationSetStorage getOperationSetStorage() throws RemoteException
	{
		return ObjectStorage.getOperationSetStorage();
	}

	@Override
	public RemoteFileOperationQueueStorage getRemoteFileOperationQueueStorage()
			throws RemoteException
	{
		return executor.rfoqs;
	}

	@Override
	public RemoteOIDSupplier getRemoteOIDSupplier() throws RemoteException
	{
		return executor.ros;
	}

	@Override
	public ExecutionPlanStatusManager getExecutionPlanStatusManager() throws RemoteException
	{
		return executor.epsm;
	}

	@Override
	public QueueStorage getQueueStorage() throws RemoteException
	{
		return ObjectStorage.getQueueStorage();
	}

	@Override
	public IndelibleRuleSetStorage getRuleSetStorage() throws RemoteException
	{
		return ObjectStorage.getRuleSetStorage();
	}

    @Override
    public void shutdown() throws RemoteException
    {
        try
        {
            logger.warn(new WarnLogMessage("Shutdown called"));
            // Compares the user authenticated on this call's SASL connection with the admin user.
            // A missing user or any other user is refused with IllegalArgumentException before
            // executor.shutdown runs.
            User authenticatedUser = SystemInfo.getSystemInfo().getSASLAuthenticatedUser();
			if (authenticatedUser == null ||
			!authenticatedUser.equals(SystemInfo.getSystemInfo().getAdminUser()))
				throw new IllegalArgumentException("Shutdown can only be called by an admin user");
            executor.shutdown();
        } catch (UserNotFoundException e)
        {
            // A UserNotFoundException from either lookup is logged and rethrown as a
            // RemoteException, so the remote caller gets an exception the method declares.
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
            throw new RemoteException("Shutdown could not verify the calling user", e);
        }
        
    }
}
