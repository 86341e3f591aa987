/*
 * Looks up localized strings in one fixed resource bundle and gathers that bundle's variants for
 * every locale the platform lists. The default bundle is loaded once when the class initializes.
 */
package com.qualatia.indelible.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Manages access to the localizable resource bundle, to access all localizable string constants.
 */
public class Localizable {

    private static final String BUNDLE_NAME = "com.qualatia.indelible.client.localizable";

    private static final ResourceBundle
            RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    private static Set resourceBundles;

    private Localizable() {
        super();
    }

    /**
     * A key absent from the bundle yields the key between exclamation marks instead of an
     * exception; for example, "title" gives "!title!".
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
    public static Set getResourceBundles()
    {
    	// The set is built on the first call and cached; locales for which getBundle throws are
    	// skipped.
    	if (resourceBundles == null)
    	{
    		resourceBundles = new HashSet();
    		Locale [] availableLocales = Locale.getAvailableLocales();
    		for (int curLocaleNum = 0; curLocaleNum < availableLocales.length; curLocaleNum++)
    		{
    			Locale curLocale = availableLocales[curLocaleNum];
    			try
    			{
    				ResourceBundle curBundle = ResourceBundle.getBundle(BUNDLE_NAME, curLocale);
    				resourceBundles.add(curBundle);
    			}
    			catch (java.util.MissingResourceException ex)
    			{
    				
    			}
    		}
    	}
    	return Collections.unmodifiableSet(resourceBundles);
    }
}
