/*
 * Looks up strings in the server log message bundle, which is loaded once when the class is
 * initialised.
 */
package com.qualatia.indelible.client.logging;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.qualatia.indelible.server.logMessages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks instead of throwing, e.g.
            // "Done" becomes "!Done!".
            return '!' + key + '!';
        }
    }
}
