package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.executor.ExecutorControl;

import java.rmi.RemoteException;
import java.text.MessageFormat;

/**
 * Registration of this copy, asked of the executor on each call, so setExecutorControl must come
 * first.  An unregistered copy shows that it is a trial, and the days left in it, in place of the
 * registered user and company.
 */
public class AboutBoxModel extends IndelibleChangeModel
{
	ExecutorControl executorControl;

	public AboutBoxModel()
	{
	}

	public void setExecutorControl(ExecutorControl newExecutorControl)
	{
		executorControl = newExecutorControl;
	}

	/**
	 * A RemoteException counts as unregistered.
	 */
	public boolean isRegistered()
	{
		try
		{
			return executorControl.registrationStatus() == ExecutorControl.kRegistered;
		} catch (RemoteException e)
		{
			return false;
		}
	}

	/**
	 * A remote failure gives an empty string here and in the other text getters.
	 */
	public String getRegisteredCompanyName()
	{
		String companyName;
		try
		{
			if (executorControl.registrationStatus() == ExecutorControl.kRegistered)
				companyName = executorControl.getRegisteredCompany();
			else
				companyName = MessageFormat.format(__("{0} days left in the trial"), executorControl.daysRemainingInTrial());
		} catch (RemoteException e)
		{
			companyName = "";
		}
		return companyName;
	}

	public String getRegisteredUserName()
	{
		String userName;
		try
		{
			if (executorControl.registrationStatus() == ExecutorControl.kRegistered)
				userName = executorControl.getRegisteredUser();
			else
				userName = __("Trial version");
		} catch (RemoteException e)
		{
			userName = "";
		}
		return userName;
	}

	public String getRegCode()
	{
		String returnString;
		try
		{
			if (executorControl.registrationStatus() == ExecutorControl.kRegistered)
				returnString = executorControl.getRegCode();
			else
				returnString = "";
		} catch (RemoteException e)
		{
			returnString = "";
		}
		return returnString;
	}
}
