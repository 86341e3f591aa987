package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.logging.exceptionmsgs.MalformedURLLogMessage;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.activation.RegistrationCode;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Drives the registration window.  setModel must be called before show or any button handler,
 * since they all use the model.  The code is entered in five fields numbered 0 to 4.
 */
public class RegistrationInfoEntryController
{
	private RegistrationInfoEntryViewIF view;
	private RegistrationInfoEntryModel model;
	private Logger logger = Logger.getLogger(getClass());

	public RegistrationInfoEntryController(RegistrationInfoEntryViewIF inView)
	{
		view = inView;
	}

	public void setModel(RegistrationInfoEntryModel inModel)
	{
		model = inModel;
	}

	public void show()
	{
		view.showTrialStatusText(false);
		view.enableRegisterButton(false);
		try
		{
			int registrationStatus = model.getRegistrationStatus();
			if (registrationStatus == ExecutorControl.kTrialPeriod)
			{
				view.setTrialStatusText(MessageFormat.format(__("{0} days remaining in trial"), Integer.valueOf(model.getTrialDaysRemaining())));
				view.showTrialStatusText(true);
			}
			if (registrationStatus == ExecutorControl.kTrialExpired)
			{
				view.setTrialStatusText(__("Trial period has expired"));
				view.enableTrialButton(false);
				view.showTrialStatusText(true);
			}
			if (registrationStatus == ExecutorControl.kPaidUpgradeRequired)
			{
				view.setTrialStatusText(__("A paid upgrade is required for this version"));
				view.enableTrialButton(true);
				view.showTrialStatusText(true);
			}
		} catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	/**
	 * Not registered (or a paid upgrade required): asks the executor for the trial.  In a running
	 * trial the window only closes.
	 */
	public void trialButtonPressed()
	{
		try
		{
			int registrationStatus = model.getRegistrationStatus();
			if (registrationStatus == ExecutorControl.kNotRegistered || registrationStatus == ExecutorControl.kPaidUpgradeRequired)
			{
				model.requestTrial();
				view.setReturnCode(RegistrationInfoEntryViewIF.RegistrationEntryStatus.kTrial);
				view.dismiss();
			}
			if (registrationStatus == ExecutorControl.kTrialPeriod)
			{
				view.setReturnCode(RegistrationInfoEntryViewIF.RegistrationEntryStatus.kTrial);
				view.dismiss();
			}
		} catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception requesting trial"), e);
			view.setTrialStatusText(__("The trial could not be started"));
			view.showTrialStatusText(true);
		}
	}

	public void cancelButtonPressed()
	{
		view.setReturnCode(RegistrationInfoEntryViewIF.RegistrationEntryStatus.kCancelled);
		view.dismiss();
	}

	public void uninstallButtonPressed()
	{
		view.setReturnCode(RegistrationInfoEntryViewIF.RegistrationEntryStatus.kUninstallSelected);
		view.dismiss();
	}

	public void purchaseButtonPressed()
	{
		try
		{
			SystemInfo.getSystemInfo().openUrl(VendorProperties.getPurchaseURL());
		} catch (MalformedURLException e)
		{
			logger.error(new MalformedURLLogMessage(), e);
		}
	}

	/**
	 * Joins fields 0 to 4 with dashes, e.g. "AAAA-BBBB-CCCC-DDDD-EEEE".
	 */
	String getRegCode()
	{
		StringBuffer returnCode = new StringBuffer(view.getFieldText(0));
		for (int curFieldNum = 1; curFieldNum < 5; curFieldNum++)
			returnCode.append("-").append(view.getFieldText(curFieldNum));
		return returnCode.toString();
	}

	/**
	 * Only a code the model finds valid is sent to the executor, which checks it again.
	 */
	public void registerButtonPressed()
	{
		String regCode = getRegCode();
		if (model.checkRegCode(regCode))
		{
			try
			{
				model.setRegCode(regCode, view.getUserName(), view.getOrganizationName());
				view.setReturnCode(RegistrationInfoEntryViewIF.RegistrationEntryStatus.kRegister);
				view.dismiss();
			} catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Caught exception registering"), e);
				view.setTrialStatusText(__("The registration code was not accepted"));
				view.showTrialStatusText(true);
			}
		}
		else
		{
			view.setTrialStatusText(__("The registration code is not valid"));
			view.showTrialStatusText(true);
		}
	}

	public void fieldEmpty(String fieldName)
	{
		checkRegCode();
	}

	public void textEntered(String fieldName, String fieldValue)
	{
		checkRegCode();
	}

	/**
	 * Enables Register only for a whole code that the model finds valid now.
	 */
	void checkRegCode()
	{
		String checkRegCode = getRegCode();
		boolean goodCode = false;
		RegistrationCode[] checkRegistrationCodes = VendorProperties.getCheckRegCodes(checkRegCode);
		if (checkRegistrationCodes != null && checkRegistrationCodes.length > 0
				&& checkRegCode.length() == checkRegistrationCodes[0].getRegCodeLength() && model.checkRegCode(checkRegCode))
			goodCode = true;
		view.enableRegisterButton(goodCode);
		if (goodCode)
		{
			view.setTrialStatusText("");
		}
		else
		{
			view.setTrialStatusText(__("Please enter a valid registration code"));
			view.showTrialStatusText(true);
		}
	}

	/**
	 * A whole code pasted into one field ("AAAA-BBBB-CCCC-DDDD-EEEE", five dash-separated parts) is
	 * spread over the five fields.  Anything else is ignored.
	 */
	public void regCodePasted(String pasteString)
	{
		pasteString = pasteString.trim();
		StringTokenizer tokenizer = new StringTokenizer(pasteString, "-");
		if (tokenizer.countTokens() != 5)
			return;
		for (int curFieldNum = 0; curFieldNum < 5; curFieldNum++)
			view.setFieldText(curFieldNum, tokenizer.nextToken());
		checkRegCode();
	}

	/**
	 * Moves to the next field once a field is full.  Field 4 has no successor.
	 */
	public void fieldFull(String fieldName, String fieldValue)
	{
		int fieldNum = Integer.parseInt(fieldName);
		if (fieldNum < 4)
			view.selectField(fieldNum + 1);
	}
}
