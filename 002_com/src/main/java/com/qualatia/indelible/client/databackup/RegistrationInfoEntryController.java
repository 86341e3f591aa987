/*
 * Runs the registration dialog: it joins the five code fields from the view, validates the result
 * through the model, and then records a registration, starts a trial, or keeps the dialog open
 * with a status message. Each exit sets a return code on the view before dismissing it, and
 * setModel must run before any handler that queries the model.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.logging.exceptionmsgs.MalformedURLLogMessage;
import com.qualatia.util.SystemInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class RegistrationInfoEntryController implements PropertyChangeListener {
	RegistrationInfoEntryViewIF view;
	RegistrationInfoEntryModel model;
		
	public RegistrationInfoEntryController(RegistrationInfoEntryViewIF inView)
	{
		view = inView;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		
	}

	/**
	 * Status 0 requests a trial before closing, status 1 closes without a new request, and any
	 * other status leaves the dialog open; a RemoteException from the status query is printed and
	 * nothing else happens.
	 */
	public void trialButtonPressed() {
		try {
			if (model.getRegistrationStatus() == 0)
			{
				view.setReturnCode(RegistrationInfoEntryViewIF.kTrial);
				model.requestTrial();
				view.dismiss();
			}
			if (model.getRegistrationStatus() == 1)
			{
				view.setReturnCode(RegistrationInfoEntryViewIF.kTrial);
				view.dismiss();
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	public void cancelButtonPressed() {
		view.setReturnCode(RegistrationInfoEntryViewIF.kCancelled);
		view.dismiss();
	}
	
	/**
	 * Joins fields 1 to 5 with dashes, so five four-character fields give a 24-character code such
	 * as AAAA-BBBB-CCCC-DDDD-EEEE.
	 */
	String getRegCode()
	{
		String returnCode = view.getFieldText(1);
		returnCode += "-" + view.getFieldText(2);
		returnCode += "-" + view.getFieldText(3);
		returnCode += "-" + view.getFieldText(4);
		returnCode += "-" + view.getFieldText(5);
		return returnCode;
	}

	public void registerButtonPressed() {
		String regCode = getRegCode();
		// The dialog is dismissed before the code is stored, so a failure in setRegCode is only
		// printed.
		if (model.checkRegCode(regCode))
		{
			view.setReturnCode(RegistrationInfoEntryViewIF.kRegister);
			view.dismiss();
			try
			{
				model.setRegCode(regCode, view.getUserName(), view.getCompanyName());
			} catch (RemoteException e)
			{
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			view.setTrialStatusText(Messages.getString("RegistrationInfoEntryController.7")); //$NON-NLS-1$
		}
		
	}

	public void setModel(RegistrationInfoEntryModel inModel) {
		model = inModel;
	}

	public void fieldEmpty(String fieldName) {
		
	}

	public void textEntered(String fieldName, String fieldValue) {
		checkRegCode();
	}

	/**
	 * The 24-character length check keeps partly typed codes from reaching model validation;
	 * Register is enabled only when both checks pass.
	 */
	void checkRegCode() {
		String checkRegCode = getRegCode();
		boolean goodCode = false;
		if (checkRegCode.length() == 24)
			if (model.checkRegCode(checkRegCode))
				goodCode = true;
		if (goodCode)
		{
			view.enableRegisterButton(true);
			view.setTrialStatusText(""); //$NON-NLS-1$
		}
		else
		{
			view.enableRegisterButton(false);
			view.setTrialStatusText(Messages.getString("RegistrationInfoEntryController.8")); //$NON-NLS-1$
		}
	}

	public void regCodePasted(String pasteString) {
		// A paste is applied only if, after trimming, it has 24 characters that split on dashes
		// into exactly five 4-character parts; otherwise the fields stay unchanged.
		// StringTokenizer skips empty tokens, so a doubled dash changes the count and rejects the
		// paste.
		pasteString = pasteString.trim();
		if (pasteString.length() != 24)
			return;
		StringTokenizer tokenizer = new StringTokenizer(pasteString, "-"); //$NON-NLS-1$
		String [] fields = new String[5];
		int curFieldNum = 0;
		if (tokenizer.countTokens() != 5)
			return;
		while(tokenizer.hasMoreTokens())
		{
			fields[curFieldNum] = tokenizer.nextToken();
			if (fields[curFieldNum].length() != 4)
				return;
			curFieldNum++;
		}
		for (curFieldNum = 0; curFieldNum < 5; curFieldNum++)
			view.setFieldText(curFieldNum + 1, fields[curFieldNum]);
		checkRegCode();
	}

	public void fieldFull(String fieldName, String fieldValue) {
		// Field names are the numbers 1 to 5; four characters in field 3 move focus to field 4,
		// while a full field 5 keeps focus.
		if (fieldValue.length() == 4)
		{
			int fieldNum = Integer.parseInt(fieldName);
			if (fieldNum < 5)
				view.selectField(fieldNum + 1);
		}
	}

	public void purchaseButtonPressed() {
		try {
			SystemInfo.getSystemInfo().openUrl(VendorProperties.getPurchaseURL());
		} catch (MalformedURLException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new MalformedURLLogMessage(),
					e);
		}
	}
}
