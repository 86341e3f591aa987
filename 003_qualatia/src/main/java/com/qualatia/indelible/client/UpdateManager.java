package com.qualatia.indelible.client;

import com.qualatia.util.ChangeModel;
import com.qualatia.util.CheckCorrectDispatchThread;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Checks the vendor's update properties to find out whether a newer version is available.
 *
 */
public class UpdateManager extends ChangeModel implements Runnable
{
	public UpdateManager(CheckCorrectDispatchThread initiatingThread)
	{
		super(initiatingThread);
	}
    /**
     * Returns true if the update properties report a newer version than this one.
     * Returns false if the update properties can't be reached or read
     * (like if the URL is incorrect or the file is on the fritz)
     * @return true if an update is available
     */
    public static boolean isUpdateAvailable()
    {
    	try
    	{
    	URL updateURL = VendorProperties.getUpdatePropertiesURL();
    	
    	URLConnection urlConnection = updateURL.openConnection();
        Properties updateProperties = new Properties();

        InputStream connectionStream = urlConnection.getInputStream();
        try
        {
        	updateProperties.load(connectionStream);
        } finally
        {
        	connectionStream.close();
        }
        
        int result;
       
        // Version parts are compared as numbers. Major decides first, then minor, then point.
        result = Integer.valueOf(updateProperties.getProperty("com.qualatia.indelible.major")).compareTo(Integer.valueOf(VendorProperties.getMajorVersion()));
        if(result < 0)
        	return(false);
        else if(result > 0)
        	return(true);
        
        result = Integer.valueOf(updateProperties.getProperty("com.qualatia.indelible.minor")).compareTo(Integer.valueOf(VendorProperties.getMinorVersion()));
        if(result < 0)
        	return(false);
        else if(result > 0)
        	return(true);
       
        // An equal point version is not an update; only a strictly greater one is.
        result = Integer.valueOf(updateProperties.getProperty("com.qualatia.indelible.point")).compareTo(Integer.valueOf(VendorProperties.getPointVersion()));
        if(result > 0)
        	return(true);
        return(false);
    	}	catch (Throwable t)
    	{
    		// Any failure lands here and reads as "no update", including network errors and a
    		// missing or non-numeric version key, since Integer.valueOf then throws.
    		Logger.getLogger(UpdateManager.class).warn("Not able to check for updates via Internet");
    		return(false);
    	}
    }
    
    public void run()
    {
	    try
	    {
	        // Waits one second before checking. An interrupt cuts the wait short and the check
	        // still runs.
	        Thread.sleep(1000L);
	    } catch (InterruptedException e)
	    {
	        // Not a problem     
	    }
        // Fires exactly one of the two property names, always with old value false and new value
        // true.
        if (isUpdateAvailable())
        	firePropertyChange("updateAvailable", false, true);
        else
        	firePropertyChange("updateNotAvailable", false, true);
    }
    
    /**
     * Checks for an update in the background, firing "updateAvailable / true" when it has been determined that
     * an update is available and "updateNotAvailable / true" otherwise
     */
    public void checkForUpdateInBackground()
    {
    	// Each call starts a new thread, so repeated calls run repeated checks.
    	Thread checkThread = new Thread(this, "Update Check");
    	checkThread.start();
    }
}
