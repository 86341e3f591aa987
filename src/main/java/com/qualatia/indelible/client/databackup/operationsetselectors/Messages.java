/*
 * Looks up display strings by key in the databackup localizable resource bundle, which is loaded
 * once when the class is initialized.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.qualatia.indelible.client.databackup.localizable"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks, for example
			// "!AllUserFiles.0!", rather than throwing, so names built from it still work.
			return '!' + key + '!';
		}
	}
}
