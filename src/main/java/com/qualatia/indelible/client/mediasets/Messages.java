/*
 * Looks up localized strings for the media set classes from a bundle loaded once, when the class
 * loads.
 */
package com.qualatia.indelible.client.mediasets;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.qualatia.indelible.client.mediasets.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, so "X" gives "!X!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
