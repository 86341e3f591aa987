/*
 * Answers the about box's registration questions by asking the executor control, a remote service,
 * for the registration status on every call and then fetching the matching detail.
 * setExecutorControl must run before any getter. A RemoteException never propagates: strings fall
 * back to empty and isRegistered to false, so a lost connection looks like an unregistered copy
 * with blank fields.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.ExecutorControl;

import java.rmi.RemoteException;
import java.text.MessageFormat;

public class AboutBoxModel extends DataBackupChangeModel{
	ExecutorControl executorControl;

	public void setExecutorControl(ExecutorControl newExecutorControl){
        executorControl = newExecutorControl;
    }

    // Registration status 4 means the product is registered
    public String getRegCode(){
        String returnString;
        try {
            if (executorControl.registrationStatus() == 4)
                returnString = executorControl.getRegCode();
            else
                returnString = "";
        }catch (RemoteException re){
            // TODO -- report this error somehow
            returnString = "";
        }
        return returnString;
    }

    public String getRegisteredUserName(){
        String userName;
        try {
            if (executorControl.registrationStatus() == 4)
                userName = executorControl.getRegisteredUser();
            else
                userName = Messages.getString("AboutBoxModel.2"); //$NON-NLS-1$
        }catch (RemoteException re){
            // TODO -- report this error somehow
            userName = "";
        }
        return userName;
    }

    public String getRegisteredCompanyName(){
        String companyName;

        try {
            // When the copy is unregistered, the company field holds a localized pattern filled
            // with the days left in the trial, which costs a second remote call.
            if (executorControl.registrationStatus() == 4)
                companyName = executorControl.getRegisteredCompany();
            else
                companyName = MessageFormat.format(Messages.getString("AboutBoxModel.4"), new Object[]{new Integer(executorControl.daysRemainingInTrial())});	 //$NON-NLS-1$
        }catch (RemoteException re){
            // TODO -- report this error somehow
            companyName = "";
        }
        return companyName;
    }

    /**
     * Each getter queries the status separately, so AboutBoxController.init makes four status
     * calls, and their answers are not taken from one snapshot.
     */
    public boolean isRegistered(){
        try {
            return executorControl.registrationStatus() == 4;
        }catch (RemoteException re){
            // TODO -- report this error somehow
            return false;
        }
    }



}
