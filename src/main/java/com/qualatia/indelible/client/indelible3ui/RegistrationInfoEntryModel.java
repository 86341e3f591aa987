package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.util.activation.RegistrationCode;
import com.qualatia.util.logging.WarnLogMessage;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Wraps the executor's registration calls.  setExecutorControl must be called first.
 */
public class RegistrationInfoEntryModel extends IndelibleChangeModel
{
	/**
	 * Characters in each of the five fields of a registration code
	 */
	public static final int kFieldLength = 4;

	private ExecutorControl executorControl;
	private Logger logger = Logger.getLogger(getClass());

	/*
	 * Returns true if the registration code is good.  Returns false if it is not.
	 */
	public boolean checkRegCode(String inRegCodeString)
	{
		RegistrationCode[] regCodesForVendor = VendorProperties.getCheckRegCodes(inRegCodeString);
		Date now = new Date();
		for (int curRegCodeNum = 0; curRegCodeNum < regCodesForVendor.length; curRegCodeNum++)
		{
			if (regCodesForVendor[curRegCodeNum].isValid(now))
				return true;
		}
		return false;
	}

	/**
	 * The executor's registration status (ExecutorControl.kNotRegistered, kTrialPeriod ...)
	 */
	public int getRegistrationStatus() throws RemoteException
	{
		return executorControl.registrationStatus();
	}

	public void setExecutorControl(ExecutorControl inExecutorControl)
	{
		executorControl = inExecutorControl;
	}

	/**
	 * A RemoteException is reported as 0 days remaining.
	 */
	public int getTrialDaysRemaining()
	{
		try
		{
			int daysRemainingInTrial = executorControl.daysRemainingInTrial();
			logger.warn(new WarnLogMessage("Days remaining in trial = {0}", new Serializable[]{Integer.valueOf(daysRemainingInTrial)}));
			return daysRemainingInTrial;
		} catch (RemoteException e)
		{
			return 0;
		}
	}

	public void requestTrial() throws RemoteException, IOException
	{
		logger.warn(new WarnLogMessage("Requesting trial from Executor"));
		executorControl.requestTrial();
	}

	public void setRegCode(String regCode, String registeredUser, String registeredCompany) throws RemoteException, IOException
	{
		// The registration code itself is kept out of the log
		logger.warn(new WarnLogMessage("Registering with registration code, user = {0}, company = {1}",
				new Serializable[]{registeredUser, registeredCompany}));
		executorControl.register(regCode, registeredUser, registeredCompany);
	}

	/**
	 * Characters the code field may hold
	 */
	public int getFieldLength(int fieldNum)
	{
		return kFieldLength;
	}
}
