/*
 * Fills an About box view from a registration model. A registered copy shows its company, user,
 * code and a license description derived from the code; an unregistered copy shows the demo state.
 * The license count comes from validating the code with the vendor's checkers, falling back to
 * parsing it as a data-backup multi-pack code.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.activation.DataBackupMultiPackRegistrationCode;
import com.qualatia.util.activation.MultiPackRegistrationCode;
import com.qualatia.util.activation.RegistrationCode;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class AboutBoxController 
{
	private AboutBoxViewIF view;
	private AboutBoxModel model;
	Logger logger = Logger.getLogger(AboutBoxController.class);
	
	public AboutBoxController(AboutBoxViewIF inView)
	{
		// The view is fixed at construction and must be non-null, since init writes to it on every
		// path.
		view = inView;
	}
    
    public void setModel(AboutBoxModel newModel)
    {
        model = newModel;
        // Setting the model refreshes the view at once; a null model still runs init and shows the
        // demo license.
        init();
    }
    
    public void init()
    {
        if (model != null && model.isRegistered())
        {
        	String registeredCompanyString = model.getRegisteredCompanyName();
        	String registeredUserName = model.getRegisteredUserName();
        	String regCode = model.getRegCode();
        	view.setCompanyName(registeredCompanyString);
        	view.setUserName(registeredUserName);
        	view.showDemoLicense(false);
        	view.setRegistrationCode(regCode);
        	// A site license yields -1 here, which getLicenseType turns into the site-licensed
        	// text.
        	int numCopiesLicensed = getCopiesLicensed(regCode);
        	view.setLicenseType(getLicenseType(numCopiesLicensed));
        }
        else
        {
        	// The model's user and company of an unregistered copy tell the trial and its days left
        	if (model != null)
        	{
        		view.setCompanyName(model.getRegisteredCompanyName());
        		view.setUserName(model.getRegisteredUserName());
        	}
        	view.showDemoLicense(true);
        	view.setRegistrationCode("");
        	view.setLicenseType(getLicenseType(1));
        }
        view.setVersionDisplay(VendorProperties.getAppNameString());
    }

	public String getLicenseType(int numCopiesLicensed) 
	{
		String licenseString;
		// Any negative count means a site license. For example, -1 gives "Site licensed", 1 gives
		// "Single User License" and 5 gives "5 Machines Licensed"; 0 also takes the formatted
		// branch.
		if (numCopiesLicensed < 0)
		{
			licenseString = Internationalization.__("Site licensed");
		}
		else
		{
			if (numCopiesLicensed == 1)
			{
				licenseString = Internationalization.__("Single User License");
			}
			else
			{
				licenseString = MessageFormat.format(Internationalization.__("{0} Machines Licensed"), numCopiesLicensed);
			}
		}
		return licenseString;
	}

	// Returns the number of licensed copies, -1 for a site license
	public int getCopiesLicensed(String regCode) 
	{
		// A missing code counts as a single copy.
		if (regCode == null)
			return 1;
		try
		{
			RegistrationCode registrationCodes[] = VendorProperties.getCheckRegCodes(regCode);

			for (int curRegCodeNum = 0; curRegCodeNum < registrationCodes.length; curRegCodeNum++)
			{
				RegistrationCode curCode = registrationCodes[curRegCodeNum];
				// The first code that is valid today decides the result. A valid code that is not
				// a multi-pack counts as one copy, even if later entries are multi-packs.
				if (curCode.isValid(new Date()))
				{
					
					if (curCode instanceof MultiPackRegistrationCode)
					{
						if (((MultiPackRegistrationCode)curCode).isSiteLicense())
							return -1;
						else
							return curCode.copiesLicensed();
					}
					else
						return 1;
				}

			}
			// This is reached only when none of the checker codes is valid now; the raw string is
			// then tried as a data-backup multi-pack code.
			DataBackupMultiPackRegistrationCode multiCode = new DataBackupMultiPackRegistrationCode(regCode);
			if (multiCode.isValid(new Date()))
			{
				if (multiCode.isSiteLicense())
					return -1;
				else
					return multiCode.copiesLicensed();
			}
			return 1;
		} catch (GeneralSecurityException e)
		{
			// A GeneralSecurityException from the try block is logged, and the method falls
			// through to the single-copy default.
			logger.error(new ErrorLogMessage("CheckCode for {0} failed", new Serializable[]{regCode}), e);
		}
		return 1;
	}
}
