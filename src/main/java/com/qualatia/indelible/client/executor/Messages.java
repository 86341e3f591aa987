/*
 * Looks up localized strings for the executor package from the "localizable" bundle. A missing key
 * comes back as the key wrapped in '!' instead of throwing.
 */
package com.qualatia.indelible.client.executor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.qualatia.indelible.client.executor.localizable"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, a missing "X" yields "!X!", which stands out in the UI.
            return '!' + key + '!';
        }
    }
}
