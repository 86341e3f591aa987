package com.qualatia.util.macos.macosx;

/**
 * Holds a Security framework SecKeychainItem: a keychain item; filled in by SecKeychainSearchCopyNext.
 */
public class SecKeychainItem
{
	long ref;
}
