/*
 * Looks up strings in the resource bundle named by BUNDLE_NAME, which is loaded once for the
 * default locale when the class initializes.
 */
package com.qualatia.util.macos.macosx.diskarbclient;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.qualatia.util.macos.macosx.diskarbclient.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key is returned marked instead of throwing, e.g. "title" gives "!title!".
            return '!' + key + '!';
        }
    }
}
