/*
 * Supplies about-box data by querying a remote ExecutorControl, which must be set through
 * setExecutorControl before any getter runs. Each getter asks for the registration status again.
 * Status 4 yields the registered details, any other status yields trial text or an empty code, and
 * a RemoteException yields an empty string or false.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.ExecutorControl;

import java.rmi.RemoteException;
import java.text.MessageFormat;

public class AboutBoxModel extends DataBackupChangeModel {
	ExecutorControl executorControl;
	
	public AboutBoxModel(){
	}
	
	public void setExecutorControl(ExecutorControl newExecutorControl){
		executorControl = newExecutorControl;
	}
	
	// Registration status 4 means the copy has been registered with a reg code
	public boolean isRegistered() {
		try {
			return executorControl.registrationStatus() == 4;
		} catch (RemoteException e) {
			return false;
		}
	}
	
	public String getRegisteredCompanyName() {
		String companyName;
		try {
			// Every getter makes its own remote status call, so the status can change between
			// calls made one after another, as init does.
			if (executorControl.registrationStatus() == 4)
				companyName = executorControl.getRegisteredCompany();
			else
				companyName = MessageFormat.format(Localizable.getString("AboutBoxModel.4"), new Integer(executorControl.daysRemainingInTrial())); //$NON-NLS-1$
		} catch (RemoteException e) {
			companyName = ""; //$NON-NLS-1$
		}
		return companyName;
	}
	
	public String getRegisteredUserName() {
		String userName;
		try {
			if (executorControl.registrationStatus() == 4)
				userName = executorControl.getRegisteredUser();
			else
				userName = Localizable.getString("AboutBoxModel.2"); //$NON-NLS-1$
		} catch (RemoteException e) {
			userName = ""; //$NON-NLS-1$
		}
		return userName;
	}
	
	public String getRegCode(){
		String returnString;
		try {
			if (executorControl.registrationStatus() == 4)	
				returnString = executorControl.getRegCode();
			else
				returnString = ""; //$NON-NLS-1$
		} catch (RemoteException e) {
			returnString = ""; //$NON-NLS-1$
		}
		return returnString;
	}
}
