/*
 * Checks a vendor-supplied properties file for a newer release and reports the result as a
 * property change. checkForUpdateInBackground starts a thread that executes run. run calls
 * isUpdateAvailable and then fires exactly one of two events, updateAvailable or
 * updateNotAvailable, to the change model's listeners.
 */
package com.qualatia.indelible.client;

import com.qualatia.util.ChangeModel;
import com.qualatia.util.CheckCorrectDispatchThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.apache.log4j.Logger;

public class UpdateManager extends ChangeModel implements Runnable
{
	public UpdateManager(CheckCorrectDispatchThread checker)
	{
		super(checker);
	}
	
	public static boolean isUpdateAvailable() throws MalformedURLException, IOException
	{
		URL updateURL;
		updateURL = VendorProperties.getUpdatePropertiesURL();
		URLConnection urlConnection = updateURL.openConnection();
		Properties updateProperties = new Properties();
		InputStream connectionStream = urlConnection.getInputStream();
		try
		{
			updateProperties.load(connectionStream);
		}
		finally
		{
			connectionStream.close();
		}
		
		// Version parts compare as numbers. An absent or non-numeric key makes Integer.valueOf throw.
		int compareMajor = Integer.valueOf(updateProperties.getProperty("com.qualatia.indelible.major")).compareTo(Integer.valueOf(VendorProperties.getMajorVersion())); //$NON-NLS-1$
		if (compareMajor < 0)
		{
			return false;				
		}
		if (compareMajor > 0)
		{
			return true;
		}
		int compareMinor = Integer.valueOf(updateProperties.getProperty("com.qualatia.indelible.minor")).compareTo(Integer.valueOf(VendorProperties.getMinorVersion())); //$NON-NLS-1$
		if (compareMinor < 0)
		{
			return false;				
		}
		if (compareMinor > 0)
		{
			return true;
		}
		int comparePoint = Integer.valueOf(updateProperties.getProperty("com.qualatia.indelible.point")).compareTo(Integer.valueOf(VendorProperties.getPointVersion())); //$NON-NLS-1$
		if (comparePoint > 0)
			return true;
		return false;
	}
	
	public void run()
	{
		boolean updateAvailable = false;
		try 
		{
			// Connection and read failures are logged and leave updateAvailable false, so
			// listeners then receive updateNotAvailable; a NumberFormatException is not caught
			// here, but the finally block still fires before it leaves the thread.
			updateAvailable = isUpdateAvailable();
		} catch (MalformedURLException e) 
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
           	exceptionLogger.error("Caught exception MalformedURLException", e); //$NON-NLS-1$
		} catch (IOException e) 
		{
		   	Logger exceptionLogger = Logger.getLogger(getClass());
           	exceptionLogger.error("Caught exception IOException", e); //$NON-NLS-1$
		}
		finally
		{
			if (updateAvailable)
				firePropertyChange("updateAvailable", false, true); //$NON-NLS-1$
			else
				firePropertyChange("updateNotAvailable", false, true); //$NON-NLS-1$
		}
	}

	public void checkForUpdateInBackground()
	{
		// Each call starts a new thread, so listeners are notified on that thread rather than on
		// the caller's.
		Thread checkThread = new Thread(this, "Update Check"); //$NON-NLS-1$
		checkThread.start();
	}
	
}
