package com.qualatia.indelible.client.executor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Localizable {
	
	private static final String BUNDLE_NAME = "com.qualatia.indelible.client.executor.localizable";

	/**
	 * Loaded once at class initialization. A missing bundle fails initialization, and every later
	 * use of this class then throws.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Localizable() {
	}

	/**
	 * Get a localized string
	 * @param key key for string
	 * @return the localized string, or the key wrapped in '!' if it is missing
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields e.g. "!foo!" instead of throwing, so gaps show up in the text.
			return '!' + key + '!';
		}
	}
}
