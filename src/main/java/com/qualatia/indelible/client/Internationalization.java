package com.qualatia.indelible.client;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Text shown to the user.  The English text is its own key: the bundle "Translations" beside this
 * class, where one is installed for the user's locale, replaces it; else the text is shown as
 * written.
 */
public class Internationalization
{
	private static final String kBundleName = "com.qualatia.indelible.client.Translations";
	private static ResourceBundle translations;
	private static boolean translationsLoaded = false;

	public static String __(String text)
	{
		ResourceBundle bundle = getTranslations();
		if (bundle != null && text != null)
		{
			try
			{
				return bundle.getString(text);
			} catch (MissingResourceException e)
			{
				// Not translated, shown as written
			}
		}
		return text;
	}

	private static synchronized ResourceBundle getTranslations()
	{
		if (!translationsLoaded)
		{
			translationsLoaded = true;
			try
			{
				translations = ResourceBundle.getBundle(kBundleName);
			} catch (MissingResourceException e)
			{
				translations = null;
			}
		}
		return translations;
	}
}
