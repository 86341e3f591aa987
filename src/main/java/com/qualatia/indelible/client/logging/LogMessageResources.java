/*
 * Caches one MessageFormat per bundle name and key in a static Hashtable. The pattern is read from
 * its ResourceBundle only on the first request, and callers share the returned instance after
 * that.
 */
package com.qualatia.indelible.client.logging;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class LogMessageResources 
{
	private static Hashtable formatters = new Hashtable();

	public static MessageFormat getFormatter(String bundleName, String key) 
	{
		String hashKey = new StringBuffer().append(bundleName).append(key).toString();
		MessageFormat	formatter;
		
		if ((formatter = (MessageFormat)formatters.get(hashKey)) == null)
		{
			// A missing bundle or key throws MissingResourceException before put, so nothing is
			// cached for that request.
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
			String formatString = bundle.getString(key);
			formatter = new MessageFormat(formatString);
			formatters.put(hashKey, formatter);
		}
		return formatter;
	}
}
