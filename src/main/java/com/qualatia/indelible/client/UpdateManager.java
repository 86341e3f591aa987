package com.qualatia.indelible.client;

import com.qualatia.util.ChangeModel;
import com.qualatia.util.CheckCorrectDispatchThread;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * UpdateManager reads update properties from the update URL and compares their version info
 * against the current version.
 */
public class UpdateManager extends ChangeModel implements Runnable
{

	public UpdateManager(CheckCorrectDispatchThread checker)
	{
		super(checker);
	}

	/**
	 * Checks if an update is available.  A properties file is download and checked to see if the version number is greater.  If this checks fails for any reason, this returns false
	 * @return true if a newer version is available
	 */
	public static boolean isUpdateAvailable()
	{
		// Any failure, including network errors and malformed or missing properties, is caught
		// below and reported as no update.
		try
		{
			URL updateURL = VendorProperties.getUpdatePropertiesURL();	// Get the update properties url
			// Connect to the URL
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
			
			String updateMajorStr = updateProperties.getProperty("com.qualatia.indelible.major");
			String majorStr = VendorProperties.getMajorVersion();
			int compareMajor = compare(updateMajorStr, majorStr);
			if (compareMajor < 0)
				return false;	// This is an older version
			if (compareMajor > 0)
				return true;	// The update major version is greater than the current major version .. return true
			
			// If we got here, we're the same major version .. check the minor version number
			String updateMinorStr = updateProperties.getProperty("com.qualatia.indelible.minor");
			String minorStr = VendorProperties.getMinorVersion();
			int compareMinor = compare(updateMinorStr, minorStr);
			if (compareMinor < 0)
				return false;	// This is an older version
			if (compareMinor > 0)
				return true;	// The update minor version is greater than the current minor version .. return true
			
			// If we got here, we're the same major / minor version .. check the point version number
			String updatePointStr = updateProperties.getProperty("com.qualatia.indelible.point");
			String pointStr = VendorProperties.getPointVersion();
			// An older point version ends the check here; only an equal point version lets the
			// build numbers decide.
			int comparePoint = compare(updatePointStr, pointStr);
			if (comparePoint < 0)
				return false;	// This is an older version
			if (comparePoint > 0)
				return true;	// The update point version is greater than the current point version .. return true
			String updateBuildStr = updateProperties.getProperty("com.qualatia.indelible.buildNum");
			String ourBuildStr = VendorProperties.getBuildVersion();
			// If the buildVersions are not set then don't upgrade
			if (updateBuildStr == null || ourBuildStr == null)
				return false;
			int compareBuild = compare(updateBuildStr, ourBuildStr);
			
			if (compareBuild > 0)
				return true;	// An update is available, return true
			return false;
		}
		catch (Throwable t)
		{
			Logger.getLogger(UpdateManager.class).warn("Not able to check for updates via Internet");
			return false;
		}
	}
	
	/**
	 * Parses both values as integers when possible and returns their difference. Otherwise it
	 * falls back to a string comparison, so "10" against "9b" sorts lower. A null version throws
	 * NumberFormatException and then NullPointerException, which isUpdateAvailable turns into
	 * false.
	 */
	private static int compare (String version1Str, String version2Str)
	{
		try
		{
			int version1 = Integer.parseInt(version1Str);
			int version2 = Integer.parseInt(version2Str);
			return version1 - version2;
		}
		catch (NumberFormatException e)
		{
			return version1Str.compareTo(version2Str);
		}
	}
	
	/**
	 * Each outcome fires its own property name, always going from false to true, so listeners
	 * react to the name rather than the value.
	 */
	public void run()
	{
        // Sleep a little bit before checking for updates
        try
        {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
        if (isUpdateAvailable())
        	firePropertyChange("updateAvailable", false, true);
        else
        	firePropertyChange("updateNotAvailable", false, true);
	}

	public void checkForUpdateInBackground()
	{
		// Each call starts a new thread, and the result arrives only through the property change
		// events fired by run.
		Thread checkThread = new Thread(this, "Update Check");
		checkThread.start();
	}
}
