/*
 * Serves the remote ExecutorControl calls. Status, pause, resume, abort and subprocess requests go
 * to the ExecutorStatus singleton, with the status, pause, resume and abort calls fixed to engine
 * index 0. Registration and trial state live as four string properties in the Executor's shared
 * preferences. register and requestTrial change those properties and save them with
 * IndelibleClientPreferences.storeProperties, while registrationStatus works out the state from
 * them on every call.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.util.activation.DataBackupMultiPackRegistrationCode;
import com.qualatia.util.activation.DataBackupRegistrationCode;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;

public class ExecutorControlImpl implements ExecutorControl
{
	Executor executor;
	Logger logger;

	/**
	 * Preference keys; the trial start is stored as milliseconds since the epoch in decimal text.
	 */
	static final String kRegCodePropertyName = "com.qualatia.indelible.databackup.regcode";
	static final String kRegisteredUserPropertyName = "com.qualatia.indelible.databackup.registeredUser";
	static final String kRegisteredCompanyPropertyName = "com.qualatia.indelible.databackup.registeredCompany";
	static final String kTrialStartPropertyName = "com.qualatia.indelible.databackup.trialStart";

	public ExecutorControlImpl(Executor inExecutor, Logger inLogger)
	{
		executor = inExecutor;
		logger = inLogger;
	}


	@Override
	public void setLogDestination(int socketNum) throws RemoteException
	{
		// Each existing SocketAppender on the "executionEngine.ExecutionPlan" logger is removed
		// and closed, so only the new localhost:socketNum appender remains. The engine is then
		// told the same port.
		SocketAppender newAppender = new SocketAppender("localhost", socketNum);
		Logger curLogger = Logger.getLogger("executionEngine.ExecutionPlan");
		Enumeration appenders = curLogger.getAllAppenders();
		while(appenders.hasMoreElements())
		{
			Appender curAppender = (Appender)appenders.nextElement();
			if (curAppender instanceof SocketAppender)
			{
				curLogger.removeAppender(curAppender);
				curAppender.close();
			}
		}
		curLogger.addAppender(newAppender);
		executor.executionEngine.setLoggingPort(socketNum);
	}

	@Override
	public int getExecutorStatus() throws RemoteException 
	{
		// Passes 15 * 1000 to getEngineStatus and reports only element 0 of the returned array.
		int status[] = ExecutorStatus.getExecutorStatus().getEngineStatus(15 *1000);
		int returnStatus = 0;
		returnStatus = status[0];
		return returnStatus;
	}

	public void setEngineStatus(int engineNum, int status)
	{
		ExecutorStatus.getExecutorStatus().setEngineStatus(engineNum, status);
	}
	
	@Override
	public void pauseExecutor() throws RemoteException
	{
		// Index 0 is the engine that pause, resume and abort all address.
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
	public void setSubprocessControl(int engineNum, SubprocessControl controller) throws RemoteException
	{
		ExecutorStatus.getExecutorStatus().setSubprocessControl(engineNum, controller);
	}
	@Override
	public void register(String regCode, String registeredUser, String registeredCompany) throws RemoteException, IOException
	{
		// Both decoders read the same string; a GeneralSecurityException from either marks the
		// code invalid, so the null objects are never dereferenced.
		DataBackupRegistrationCode checkCode = null;
		DataBackupMultiPackRegistrationCode multiCheckCode = null;
		boolean notValid = false;
		try 
		{
			checkCode = new DataBackupRegistrationCode(regCode);
			multiCheckCode = new DataBackupMultiPackRegistrationCode(regCode);
		} catch (GeneralSecurityException e) {
			notValid = true;
		}

		
		// Accepted when either format is valid today. On acceptance the trial start is cleared and
		// checkCode.toString() is stored rather than the raw input, followed by user and company.
		if (!notValid && (checkCode.isValid(new Date()) || 
				multiCheckCode.isValid(new Date())))
		{
			executor.getPreferences().remove(kTrialStartPropertyName);
			executor.getPreferences().setProperty(kRegCodePropertyName, checkCode.toString());
			executor.getPreferences().setProperty(kRegisteredUserPropertyName, registeredUser);
			executor.getPreferences().setProperty(kRegisteredCompanyPropertyName, registeredCompany);
			IndelibleClientPreferences.storeProperties();
		}
		else
		{
			// A rejected code also clears any stored code, user and company but leaves the trial
			// start. The caller gets no exception for the rejection and learns the outcome from
			// registrationStatus. A failed save is logged and rethrown.
			executor.getPreferences().remove(kRegCodePropertyName);
			executor.getPreferences().remove(kRegisteredUserPropertyName);
			executor.getPreferences().remove(kRegisteredCompanyPropertyName);
			try
			{
				IndelibleClientPreferences.storeProperties();
			}
			catch (IOException e)
			{
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutorControlImpl.6", new Object[0]), e); //$NON-NLS-1$
				throw e;
			}
		}
	}
	@Override
	public int registrationStatus() throws RemoteException
	{
		// With no stored code the answer comes from the trial start. No start gives
		// kNotRegistered, and elapsed time strictly greater than the trial period gives
		// kTrialExpired. Elapsed time exactly equal to the period still counts as kTrialPeriod.
		String regCode = executor.getPreferences().getProperty(kRegCodePropertyName);
		if (regCode == null)
		{
			// There is no registration code.  We'll need to rely on the trial period
			String trialStart = executor.getPreferences().getProperty(kTrialStartPropertyName);
			if (trialStart != null)
			{
				// Trial period has started, determine if it has expired
				long trialStartTime = Long.parseLong(trialStart);
				if (System.currentTimeMillis() - trialStartTime > VendorProperties.getTrialPeriodMilliseconds())
					return kTrialExpired;
				else
					return kTrialPeriod;
			}
			else
				return kNotRegistered;
		}
		else
		{
			try
			{
				DataBackupRegistrationCode checkCode = new DataBackupRegistrationCode(regCode);
				DataBackupMultiPackRegistrationCode multiCheckCode = new DataBackupMultiPackRegistrationCode(regCode);
				// Either format valid today gives kRegistered. Otherwise a lifetime of 255 on the
				// single-code form gives kInvalidRegCode, and any other lifetime gives
				// kExpiredRegCode. A code that fails to decode is logged and reported as invalid.
				if (multiCheckCode.isValid(new Date()) || checkCode.isValid(new Date()))
				{
					return kRegistered;
				}
				else
				{
					if (checkCode.getLifetime() == 255)
					{
						return kInvalidRegCode;	// This is an invalid code
					}
					else
					{
						return kExpiredRegCode;
					}
				}
			} catch (GeneralSecurityException e)
			{
				logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutorControlImpl.7", new Object[]{regCode}), e); //$NON-NLS-1$
				return kInvalidRegCode;
			}
		}
	}
	@Override
	public void requestTrial() throws RemoteException, IOException
	{
		// A stored trial start makes the status kTrialPeriod or kTrialExpired, so this check also
		// stops a trial from being started twice. A failed save is logged and rethrown after the
		// property is already set in memory.
		if (registrationStatus() != ExecutorControl.kNotRegistered)
			throw new IllegalArgumentException("Status must be \"not registered\" to request trial"); //$NON-NLS-1$
		String trialStart = Long.toString(System.currentTimeMillis());
		executor.getPreferences().setProperty(kTrialStartPropertyName, trialStart);
		try
		{
			IndelibleClientPreferences.storeProperties();
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("com.qualatia.indelible.client.executor.logMessages", "ExecutorControlImpl.6", new Object[0]), e); //$NON-NLS-1$
			throw e;
		}
	}
	@Override
	public int daysRemainingInTrial() throws RemoteException
	{
		// A missing trial start defaults to 0, so elapsed time counts from the epoch and the
		// result is 0 unless the trial period is longer than that. Days are rounded down and then
		// one is added: with a 30-day period and 10.5 days elapsed, 19.5 days remain, integer
		// division gives 19, and the result is 20.
		String trialStartString = executor.getPreferences().getProperty(kTrialStartPropertyName, "0");
		long trialStartTime = Long.parseLong(trialStartString);
		long trialLength = System.currentTimeMillis() - trialStartTime;
		if (trialLength < VendorProperties.getTrialPeriodMilliseconds())
		{
			int daysRemaining = (int) ((VendorProperties.getTrialPeriodMilliseconds() - trialLength) / (24L * 60L * 60L * 1000L))+1;
			return daysRemaining;
		}
		else
			return 0;
	}
	@Override
	public String getRegCode() throws RemoteException
	{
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
		// Delegates to IndelibleClientPreferences.reloadProperties; nothing in this class reloads
		// on its own.
		IndelibleClientPreferences.reloadProperties();
	}

}
