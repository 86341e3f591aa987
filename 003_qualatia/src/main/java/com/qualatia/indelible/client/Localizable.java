/*
 * Looks up user-visible strings by key in the client's resource bundle, which is loaded once when
 * the class is first used.
 */
package com.qualatia.indelible.client;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Localizable {
	private static final String BUNDLE_NAME = "com.qualatia.indelible.client.localizable"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Localizable() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "save" yields "!save!", so the gap shows on screen instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
