/*
 * Drives the registration dialog. It shows trial status from the model, joins the five entry
 * fields into one dash-separated code, checks that code as the user types or pastes, and closes
 * the dialog with a return code telling the caller whether trial, register, cancel or uninstall
 * was chosen. setModel must be called before show or any button handler, because each one reads
 * model. The view's trial status text line is also where validation messages appear.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.logging.exceptionmsgs.MalformedURLLogMessage;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.activation.RegistrationCode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class RegistrationInfoEntryController implements PropertyChangeListener {
    RegistrationInfoEntryViewIF view;
    RegistrationInfoEntryModel model;
    
    public RegistrationInfoEntryController(RegistrationInfoEntryViewIF inView) {
        view = inView;
    }

    /**
     * Property changes are accepted but ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
    }

    public void show()
    {
        // The status line starts hidden and is shown only for the three statuses handled below.
        // Any other status leaves it hidden.
        view.showTrialStatusText(false);
        // getRegistrationStatus is fetched again for each comparison, and a RemoteException only
        // prints a stack trace.
        try {
			// 1 = in trial, 2 = trial expired, 7 = paid upgrade required
			if (model.getRegistrationStatus() == 1)
			{
				String trialStatusString = MessageFormat.format(Localizable.getString("RegistrationInfoEntryView.5"), new Integer(model.getTrialDaysRemaining()));
				view.setTrialStatusText(trialStatusString);
				view.showTrialStatusText(true);
			}
			if (model.getRegistrationStatus() == 2)
			{
				String trialStatusString = Localizable.getString("RegistrationInfoEntryView.6");
				view.setTrialStatusText(trialStatusString);
				view.enableTrialButton(false);
				view.showTrialStatusText(true);
			}
			if (model.getRegistrationStatus() == 7)
			{
				String trialStatusString = Localizable.getString("RegistrationInfoEntryController.PaidUpgradeRequiredMsg");
				view.setTrialStatusText(trialStatusString);
				view.enableTrialButton(true);
				view.showTrialStatusText(true);
			}
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
    }
    
	/**
	 * For status 0 or 7 a trial is requested before the dialog closes. For status 1 the dialog
	 * just closes with kTrial. The status is re-read for each check.
	 */
	public void trialButtonPressed()
	{
		try {
			if (model.getRegistrationStatus() == 0 || model.getRegistrationStatus() == 7)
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
	
	public void cancelButtonPressed()
	{
		view.setReturnCode(RegistrationInfoEntryViewIF.kCancelled);
		view.dismiss();
	}
	
	/**
	 * Builds "f1-f2-f3-f4-f5" from view fields 1 to 5. For example, fields
	 * "ABCD","EFGH","IJKL","MNOP","QRST" give "ABCD-EFGH-IJKL-MNOP-QRST".
	 */
	String getRegCode()
	{
	    String returnCode = new StringBuffer().append(view.getFieldText(1)).append("-").append(view.getFieldText(2)).append("-").append(view.getFieldText(3)).
	        append("-").append(view.getFieldText(4)).append("-").append(view.getFieldText(5)).toString();
	    return returnCode;
	}
    public void registerButtonPressed()
    {
        String regCode = getRegCode();
        // The dialog is dismissed with kRegister before the code is sent. If setRegCode then
        // fails, the error is only printed.
        if (model.checkRegCode(regCode))
        {
            view.setReturnCode(RegistrationInfoEntryViewIF.kRegister);
            view.dismiss();
            try {
                model.setRegCode(regCode, view.getUserName(), view.getCompanyName());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            view.setTrialStatusText(Localizable.getString("RegistrationInfoEntryController.7"));
        }
    }

    public void setModel(RegistrationInfoEntryModel inModel) {
        model = inModel;
    }

    public void fieldEmpty(String fieldName) {
    }

    /**
     * Every keystroke revalidates the whole assembled code. The field name and value are not used.
     */
    public void textEntered(String fieldName, String fieldValue) {
        checkRegCode();
    }
    /**
     * Enables Register only when vendor codes exist for the assembled code, its length matches the
     * first such code's getRegCodeLength, and the model finds a code valid now. Otherwise the
     * button is disabled and an error message is shown.
     */
    void checkRegCode()
    {
        String checkRegCode = getRegCode();
    
        boolean goodCode = false;
        RegistrationCode[] checkRegistrationCodes = VendorProperties.getCheckRegCodes(checkRegCode);
        // This null or empty guard lets model.checkRegCode be reached only when vendor codes were
        // found.
        if (checkRegistrationCodes == null || checkRegistrationCodes.length <= 0)
        {
            goodCode = false;
        }
        else
        {
	        if (checkRegCode.length() == checkRegistrationCodes[0].getRegCodeLength() && model.checkRegCode(checkRegCode))
	        {
	            goodCode = true;
	        }
        }
        if (goodCode)
        {
        	view.enableRegisterButton(true);
        	view.setTrialStatusText("");
        }
        else
        {
        	view.enableRegisterButton(false);
        	view.setTrialStatusText(Localizable.getString("RegistrationInfoEntryController.8"));
        }
    }
    /**
     * Splits a pasted code on "-" into the five fields. Only trimmed lengths of 24 or 21 are
     * considered, and exactly five tokens are required. Any other paste is silently ignored,
     * leaving the fields untouched.
     */
    public void regCodePasted(String pasteString) {
        pasteString = pasteString.trim();
        if (pasteString.length() == 24 || pasteString.length() == 21)
        {
            StringTokenizer tokenizer = new StringTokenizer(pasteString, "-");
            String [] fields = new String[5];
            int curFieldNum = 0;
            if (tokenizer.countTokens() != 5)
            {
                return;
            }
            while (tokenizer.hasMoreTokens())
            {
                fields[curFieldNum] = tokenizer.nextToken();
                curFieldNum++;
            }
            for (curFieldNum = 0; curFieldNum < 5; curFieldNum ++)
            {
                view.setFieldText(curFieldNum + 1, fields[curFieldNum]);
            }
            checkRegCode();
        }        
    }
    /**
     * Auto-advances focus: when a field reaches 4 characters, the next field is selected, except
     * after field 5. fieldName must be the numeric field index, or parseInt throws.
     */
    public void fieldFull(String fieldName, String fieldValue) {
        if (fieldValue.length() == 4)
        {
            int fieldNum = Integer.parseInt(fieldName);
            if (fieldNum < 5)
            {
                view.selectField(fieldNum + 1);
            }
        }
    }

	/**
	 * An unparseable purchase URL is logged and nothing opens.
	 */
	public void purchaseButtonPressed()
	{
		try {
			SystemInfo.getSystemInfo().openUrl(VendorProperties.getPurchaseURL());
		} catch (MalformedURLException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new MalformedURLLogMessage(), e);
		}
	}
	
	public void uninstallButtonPressed()
	{
		view.setReturnCode(RegistrationInfoEntryViewIF.kUninstallSelected);
		view.dismiss();
	}
}
