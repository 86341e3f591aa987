package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.UpdateManager;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.WarnLogMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The update check of the desktop program.  UpdateManager answers "no update" both when there is
 * none and when the update information can't be read; this one first reads the update address and
 * fires "updateCheckFailed" when that fails, so the user can be told.
 */
public class IndelibleUpdateManager extends UpdateManager
{
	public static final String kUpdateCheckFailedPropertyName = "updateCheckFailed";
	public static final String kSkippedUpdatePropertyName = "com.qualatia.indelible.client.skippedUpdate";

	private String updateVersion;

	public IndelibleUpdateManager(CheckCorrectDispatchThread checker)
	{
		super(checker);
	}

	@Override
	public void run()
	{
		Properties updateProperties = new Properties();
		try
		{
			InputStream updateStream = VendorProperties.getUpdatePropertiesURL().openConnection().getInputStream();
			try
			{
				updateProperties.load(updateStream);
			} finally
			{
				updateStream.close();
			}
		} catch (IOException e)
		{
			Logger.getLogger(IndelibleUpdateManager.class).warn(new WarnLogMessage("Could not read the update information: {0}", new Serializable[]{e.toString()}));
			firePropertyChange(kUpdateCheckFailedPropertyName, false, true);
			return;
		}
		updateVersion = updateProperties.getProperty("com.qualatia.indelible.major") + "." + updateProperties.getProperty("com.qualatia.indelible.minor")
				+ "." + updateProperties.getProperty("com.qualatia.indelible.point") + "." + updateProperties.getProperty("com.qualatia.indelible.buildNum");
		super.run();
	}

	/**
	 * Offers the update found, except at launch the one the user skipped; an update the user skips
	 * is recorded.
	 */
	public void offerUpdate(MainViewIF mainView, boolean atLaunch)
	{
		if (atLaunch && updateVersion.equals(IndelibleClientPreferences.getProperties().getProperty(kSkippedUpdatePropertyName)))
			return;
		if (mainView.showUpgradeAvailableDialog(atLaunch) != UpdateAvailableDialogIF.UpdateAvailableReturn.kSkipThisUpdate)
			return;
		IndelibleClientPreferences.getProperties().setProperty(kSkippedUpdatePropertyName, updateVersion);
		try
		{
			IndelibleClientPreferences.storeProperties();
		} catch (IOException e)
		{
			Logger.getLogger(IndelibleUpdateManager.class).error(new ErrorLogMessage("Caught exception"), e);
		}
	}
}
