/*
 * Fills an about-box view from an AboutBoxModel. init reads the company, user and registration
 * code from the model and pushes them to the view. For a registered copy it also decodes the code
 * to show how many copies it licenses. setModel must be called before init, because init reads the
 * model first.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.util.activation.DataBackupMultiPackRegistrationCode;

import java.security.GeneralSecurityException;
import java.util.Date;

import org.apache.log4j.Logger;

public class AboutBoxController {
	private AboutBoxViewIF view;
	private AboutBoxModel model;
	Logger logger = Logger.getLogger(AboutBoxController.class);

	public AboutBoxController(AboutBoxViewIF inView) {
		super();
		view = inView;
	}

    public void setModel(AboutBoxModel newModel){
        model = newModel;
    }

    public void init(){
        String registeredCompanyString = model.getRegisteredCompanyName();
        String registeredUserName = model.getRegisteredUserName();
		String regCode = model.getRegCode();
		view.setCompanyName(registeredCompanyString);
		view.setUserName(registeredUserName);
		// An unregistered copy gets the demo notice and a blank serial, and setNumCopiesLicensed
		// is not called, so the view keeps whatever count it already had.
		if (model.isRegistered())
		{
			view.showDemoLicense(false);
			view.setSerialNumberStr(regCode);
			int numCopiesLicensed = getCopiesLicensed(regCode);
			view.setNumCopiesLicensed(numCopiesLicensed);
		}
		else
		{
			view.showDemoLicense(true);
			view.setSerialNumberStr("");
		}
		view.setVersionDisplay(VendorProperties.getAppNameString());
    }

	/**
	 * Returns the number of copies the registration code licenses: 1 for a missing or invalid code,
	 * -1 for a site license.
	 */
	public int getCopiesLicensed(String regCode)
	{
		if (regCode == null)
			return 1;
		try {
			DataBackupMultiPackRegistrationCode multiCode = new DataBackupMultiPackRegistrationCode(regCode);
			// Validity is checked against the current time, so an expired code counts as a single
			// copy.
			if (!multiCode.isValid(new Date()))
				return 1;
			if (multiCode.isSiteLicense())
				return -1;
			return multiCode.copiesLicensed();
		} catch (GeneralSecurityException e) {
			// A code that fails its security check is logged, and the method then falls through to
			// the single-copy result below.
			logger.error(new ErrorLogMessage("CheckCode for {0} failed", new Object[]{regCode}), e);
		}
		return 1;
	}


}
