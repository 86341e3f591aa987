/*
 * Fills an about-box view with registration details from a model: company and user names, a demo
 * or licensed state, the serial number, the licensed copy count and the application name. The
 * constructor only stores the view, so setModel must be called before init, which reads every
 * value from the model. getCopiesLicensed turns a registration code string into a count, where -1
 * stands for a site license and 1 is the fallback.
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
	Logger	logger;

	/**
	 * Constructor for the controller.
	 * 
	 * @param inView
	 */
	public AboutBoxController(AboutBoxViewIF inView) {
		logger = Logger.getLogger(AboutBoxController.class);
		view = inView;
	}

	/**
	 * Sets the model for the controller. 
	 * 
	 * @param newModel
	 */
	public void setModel(AboutBoxModel newModel) {
		model = newModel;
	}

	/**
	 * Initializes the view with the data from the model.
	 */
	public void init() {
		String registeredCompanyString = model.getRegisteredCompanyName();
		String registeredUserName = model.getRegisteredUserName();
		String regCode = model.getRegCode();
		view.setCompanyName(registeredCompanyString);
		view.setUserName(registeredUserName);

		if(model.isRegistered())
		{
			view.showDemoLicense(false);		// not a demo anymore
			view.setSerialNumberStr(regCode);
			// The copy count is worked out only for registered models; the demo branch leaves the
			// view's count as it was.
			int numCopiesLicensed = getCopiesLicensed(regCode);
			view.setNumCopiesLicensed(numCopiesLicensed);
	} 
		else	 // Demo case
		{
			view.showDemoLicense(true);
			view.setSerialNumberStr("");
		}	

		view.setVersionDisplay(VendorProperties.getAppNameString());

	}
	
	/**
	 * Returns 1 for a null code. Otherwise the first code from VendorProperties that is valid
	 * today decides: a plain code gives 1, and a multi-pack code gives -1 if it is a site license,
	 * else its copiesLicensed(). If no code in the array is valid, the string is tried as a
	 * data-backup multi-pack code. If that is not valid either, the result is 1. A
	 * GeneralSecurityException is logged and also gives 1.
	 */
	public int getCopiesLicensed(String regCode)
	{
		int numCopiesLicensed = 1;
		if (regCode == null)
			return numCopiesLicensed;	
		try
		{
			RegistrationCode	[]registrationCodes = VendorProperties.getCheckRegCodes(regCode);
			for (int curRegCodeNum = 0; curRegCodeNum < registrationCodes.length; curRegCodeNum++)
			{
				RegistrationCode curCode = registrationCodes[curRegCodeNum];
				if (curCode.isValid(new Date()))
				{
					// This resets the count for each valid code, so a non-multi-pack code reports
					// exactly 1.
					numCopiesLicensed = 1;	// Default to 1
					if (curCode instanceof MultiPackRegistrationCode)
					{
						MultiPackRegistrationCode multiPackRegCode = (MultiPackRegistrationCode)curCode;
						if (multiPackRegCode.isSiteLicense())
							return -1;
						numCopiesLicensed = curCode.copiesLicensed();
					}
					return numCopiesLicensed;
				}
			}
			
			// This fallback is reached only when no code returned by VendorProperties is valid
			// today.
			DataBackupMultiPackRegistrationCode dataBackupMultiCode = new DataBackupMultiPackRegistrationCode(regCode);
			if (dataBackupMultiCode.isValid(new Date()))
			{
				if (dataBackupMultiCode.isSiteLicense())
					return -1;	// -1 indicates site license
				numCopiesLicensed = dataBackupMultiCode.copiesLicensed();
			}
		}
		catch (GeneralSecurityException e)
		{
			logger.error(new ErrorLogMessage("CheckCode for {0} failed", new Serializable [] {regCode}), e);
			numCopiesLicensed = 1;
		}
		return numCopiesLicensed;
	}

}
