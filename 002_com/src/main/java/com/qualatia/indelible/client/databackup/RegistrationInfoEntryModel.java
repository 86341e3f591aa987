/*
 * Backs the registration dialog with code validation and with calls to the executor service for
 * status, trials and registration. setExecutorControl must be called before any method that uses
 * the executor, and the client preferences are reloaded after a trial request or a registration.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.util.activation.DataBackupMultiPackRegistrationCode;
import com.qualatia.util.activation.DataBackupRegistrationCode;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.util.Date;

public class RegistrationInfoEntryModel extends DataBackupChangeModel
{
    ExecutorControl executorControl;

    /**
     * Tries the string first as a single registration code and then as a multi-pack code, each
     * checked against the current date; a string that either type fails to parse gives false
     * rather than an exception.
     */
    public boolean checkRegCode(String inRegCodeString) 
    {
        DataBackupRegistrationCode regCode;
        try {
            regCode = new DataBackupRegistrationCode(inRegCodeString);
        } catch (GeneralSecurityException e) {
            return false;
        } catch (IllegalArgumentException e)
        { 
            return false;
        }
        if (regCode.isValid(new Date()))
            return true;
        
        DataBackupMultiPackRegistrationCode multiCode;
        try {
            multiCode = new DataBackupMultiPackRegistrationCode(inRegCodeString);
        } catch (GeneralSecurityException e)
        {
            return false;
        } catch (IllegalArgumentException e)
        {
            return false;
        }
        return multiCode.isValid(new Date());
    }

    public int getRegistrationStatus() throws RemoteException {
        int status;
		status = executorControl.registrationStatus();
		return status;
    }

	public void setExecutorControl(ExecutorControl inExecutorControl) {
		executorControl = inExecutorControl;
	}

	/**
	 * A RemoteException is swallowed and reported as 0 days remaining.
	 */
	public int getTrialDaysRemaining() {
		try {
			return executorControl.daysRemainingInTrial();
		} catch (RemoteException e) {
		}
		return 0;
	}

	public void requestTrial() {
		try {
			executorControl.requestTrial();
			IndelibleClientPreferences.reloadProperties();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike requestTrial, failures here propagate to the caller and skip the preferences reload.
	 */
	public void setRegCode(String regCode, String registeredUser, String registeredCompany) throws RemoteException, IOException {
		executorControl.register(regCode, registeredUser, registeredCompany);
		IndelibleClientPreferences.reloadProperties();
	}
}
