package com.qualatia.indelible.client.databackup;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.qualatia.indelible.client.databackup.localizable";
	/**
	 * Loaded once at class initialisation. A missing bundle makes the class fail to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages()
	{
		// Do nothing
	}
	
    /**
     * Get a localized message placed in the resource file associated with this
     * package.
     * @param key the key of the string to return
     * @return the message
     */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
			// A missing key returns the key wrapped in exclamation marks instead of throwing. For
			// example, "title" becomes "!title!".
			return '!' + key + '!';
		}
	}
}
