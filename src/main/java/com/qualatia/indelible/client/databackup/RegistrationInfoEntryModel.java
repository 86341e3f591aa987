/*
 * Links the registration dialog to the ExecutorControl. Code validation is done locally against
 * the vendor's registration codes, while status, trial days, trial requests and registration go to
 * the executor, which setExecutorControl must supply first. Remote failures are absorbed by the
 * trial methods, which return 0 days or print a stack trace, but are propagated by
 * getRegistrationStatus and setRegCode.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.util.activation.RegistrationCode;
import com.qualatia.util.logging.WarnLogMessage;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;

import org.apache.log4j.Logger;

public class RegistrationInfoEntryModel extends DataBackupChangeModel {
    ExecutorControl executorControl;
    Logger logger = Logger.getLogger(getClass());
    /*
     * Returns true if the registration code is good.  Returns false if it is not.
     */
    public boolean checkRegCode(String inRegCodeString)
    {
        RegistrationCode[] regCodesForVendor = VendorProperties.getCheckRegCodes(inRegCodeString);
        RegistrationCode checkCode = null;
        boolean valid = false;
        Date now = new Date();
        
        // A code is accepted if any of the vendor's matching codes is valid at the current time.
        // The scan stops at the first valid one.
        for (int curRegCodeNum = 0; curRegCodeNum < regCodesForVendor.length; curRegCodeNum++)
        {
            if (regCodesForVendor[curRegCodeNum].isValid(now))
            {
                valid = true;
                checkCode = regCodesForVendor[curRegCodeNum];
                break;
            }
        }
        return valid;
    }
    
    public int getRegistrationStatus() throws RemoteException
    {
        int status = executorControl.registrationStatus();
        return status;
    }

    public void setExecutorControl(ExecutorControl inExecutorControl) {
        executorControl = inExecutorControl;
    }

    /**
     * A RemoteException is reported as 0 days remaining rather than thrown.
     */
    public int getTrialDaysRemaining()
    {
		try {
			int daysRemainingInTrial = executorControl.daysRemainingInTrial();
			logger.warn(new WarnLogMessage("Days remaining in trial = {0}", new Serializable[]{new Integer(daysRemainingInTrial)}));
			return daysRemainingInTrial;
		} catch (RemoteException e) {
			return 0;
		}
    }
    public void requestTrial()
    {
    	try
    	{
    		logger.warn(new WarnLogMessage("Requesting trial from Executor"));
    		executorControl.requestTrial();
    		
    	} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    public void setRegCode(String regCode, String registeredUser, String registeredCompany) throws RemoteException, IOException
    {
        // The registration code itself is kept out of the log
        logger.warn(new WarnLogMessage("Registering with registration code, user = {0}, company = {1}", 
        				new Serializable[]{registeredUser, registeredCompany}));

        executorControl.register(regCode, registeredUser, registeredCompany);
    }
}
