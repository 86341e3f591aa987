/*
 * Drives the update-available dialog. open loads the vendor's update URL into the view, and each
 * of the three buttons closes the dialog with its matching choice.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.net.MalformedURLException;

import org.apache.log4j.Logger;

/**
 * Shows the update page in the dialog; "Go to upgrade page" opens it in the user's browser.
 */
public class UpdateAvailableController
{
	UpdateAvailableDialogIF view;
	Logger logger = Logger.getLogger(UpdateAvailableController.class);

	public UpdateAvailableController(UpdateAvailableDialogIF inView)
	{
		view = inView;
	}

	public void open()
	{
		// If the URL cannot be formed, the error is logged and the view is left without an update
		// page.
		try
		{
			view.setUpdateInfoURL(VendorProperties.getUpdateURL());
		} catch (MalformedURLException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	public void goToUpdatePressed()
	{
		try
		{
			// A malformed URL is only logged, and the dialog still closes below with kGoToUpdate.
			SystemInfo.getSystemInfo().openUrl(VendorProperties.getUpdateURL());
		} catch (MalformedURLException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		view.dismiss(UpdateAvailableDialogIF.UpdateAvailableReturn.kGoToUpdate);
	}

	public void remindMeLaterPressed()
	{
		view.dismiss(UpdateAvailableDialogIF.UpdateAvailableReturn.kRemindMeLater);
	}

	public void skipThisUpdatePressed()
	{
		view.dismiss(UpdateAvailableDialogIF.UpdateAvailableReturn.kSkipThisUpdate);
	}
}
