/*
 * Fills an about box from a registration model and reports how many copies the registration code
 * licenses. The model must be set through setModel before init runs, because init reads every
 * value from it. init sends the company name, user name and version text to the view. For a
 * registered copy, it also sends the code and the copy count that getCopiesLicensed derives from
 * that code. For an unregistered copy, it shows the demo license with an empty serial and one
 * copy.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.activation.DataBackupMultiPackRegistrationCode;
import com.qualatia.util.activation.MultiPackRegistrationCode;
import com.qualatia.util.activation.RegistrationCode;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.Date;

import org.apache.log4j.Logger;

public class AboutBoxController {
	private AboutBoxViewIF view;
	private AboutBoxModel model;
	Logger logger = Logger.getLogger(AboutBoxController.class);
	
	public AboutBoxController(AboutBoxViewIF inView) {
		view = inView;
	}

	public void setModel(AboutBoxModel newModel) {
		model = newModel;
	}
	
	public void init(){
		String registeredCompanyString = model.getRegisteredCompanyName();
		String registeredUserName = model.getRegisteredUserName();		
		String regCode = model.getRegCode();
		int numCopiesLicensed;
		view.setCompanyName(registeredCompanyString);
		view.setUserName(registeredUserName);
   		if (model.isRegistered())	// Registered copy
    	{
   			view.showDemoLicense(false);
   			view.setSerialNumberStr(regCode);
   			// The count can be -1 for a site license, and it is handed to the view unchanged.
   			numCopiesLicensed = getCopiesLicensed(regCode);
   			view.setNumCopiesLicensed(numCopiesLicensed);
   		}
   		else
   		{
   			view.showDemoLicense(true);
   			view.setSerialNumberStr("");
   			view.setNumCopiesLicensed(1);
   		}
   		view.setVersionDisplay(VendorProperties.getAppNameString());	
	}

	//	Check the reg code. If it's a single pack, return 1. If it's a multi-pack, return the number. If it's a site pack, return -1. 
	//	If there's any problem of any kind, return 1.
	public int getCopiesLicensed(String regCode){
		// Starting at 1 covers a null code and every fallback path that leaves the count
		// untouched.
		int numCopiesLicensed = 1;
		if (regCode != null)
		{
			try {
				RegistrationCode[] registrationCodes = VendorProperties.getCheckRegCodes(regCode);
				
				// Codes that are not valid on the current date are skipped, and the first valid
				// code decides the result on its own.
				for (int curRegCodeNum = 0; curRegCodeNum < registrationCodes.length; curRegCodeNum++)
				{
					RegistrationCode curCode = registrationCodes[curRegCodeNum];
					if (curCode.isValid(new Date()))
					{
						if (curCode instanceof MultiPackRegistrationCode)
						{					
							MultiPackRegistrationCode mpCode = (MultiPackRegistrationCode)curCode;
							if (mpCode.isSiteLicense())	//	This is a site license
								return -1;
							else	// It's a multi-pack
								return curCode.copiesLicensed();
						}
						else	// Any other form of pack will return 1
							return 1;
					}
				}
				// This runs only when no code from VendorProperties is valid today, so the string
				// is parsed again as a data backup multi-pack code.
				DataBackupMultiPackRegistrationCode multiCode = new DataBackupMultiPackRegistrationCode(regCode);
				if (multiCode.isValid(new Date()))
				{
					if (multiCode.isSiteLicense())
						return -1;
					else
						numCopiesLicensed = multiCode.copiesLicensed();
				}
				else	// It's not a data backup code
				{
					numCopiesLicensed = 1;
				}
			} catch (GeneralSecurityException e) {
				// A security failure is logged with the code, and the count falls back to one copy
				// so the about box can still be filled.
				logger.error(new ErrorLogMessage("CheckCode for {0} failed", new Serializable[]{regCode}), e); //$NON-NLS-1$
				numCopiesLicensed = 1;
			}	
		}
		return numCopiesLicensed;
	}
}
