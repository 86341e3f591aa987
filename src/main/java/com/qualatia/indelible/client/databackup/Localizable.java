/*
 * Looks up this package's localized strings in a resource bundle that is loaded once, when the
 * class is initialized.
 */
package com.qualatia.indelible.client.databackup;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Localizable {

	private static final String BUNDLE_NAME = "com.qualatia.indelible.client.databackup.localizable"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Localizable() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; for example, the key "open" comes back as "!open!".
			return '!' + key + '!';
		}
	}
}
