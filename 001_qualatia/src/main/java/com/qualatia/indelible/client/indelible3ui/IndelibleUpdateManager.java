package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.UpdateManager;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.logging.WarnLogMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * The update check of the desktop program.  UpdateManager answers "no update" both when there is
 * none and when the update information can't be read; this one first reads the update address and
 * fires "updateCheckFailed" when that fails, so the user can be told.
 */
public class IndelibleUpdateManager extends UpdateManager
{
	public static final String kUpdateCheckFailedPropertyName = "updateCheckFailed";

	public IndelibleUpdateManager(CheckCorrectDispatchThread checker)
	{
		super(checker);
	}

	@Override
	public void run()
	{
		try
		{
			InputStream updateStream = VendorProperties.getUpdatePropertiesURL().openConnection().getInputStream();
			updateStream.close();
		} catch (IOException e)
		{
			Logger.getLogger(IndelibleUpdateManager.class).warn(new WarnLogMessage("Could not read the update information: {0}", new Serializable[]{e.toString()}));
			firePropertyChange(kUpdateCheckFailedPropertyName, false, true);
			return;
		}
		super.run();
	}
}
