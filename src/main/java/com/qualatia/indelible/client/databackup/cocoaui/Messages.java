/*
 * Looks up localized strings in a bundle loaded once when the class is initialized.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.qualatia.indelible.client.databackup.localizable";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key comes back wrapped in exclamation marks, so key "x" gives "!x!".
			return '!' + key + '!';
		}
	}
}
