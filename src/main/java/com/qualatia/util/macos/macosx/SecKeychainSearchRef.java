package com.qualatia.util.macos.macosx;

/**
 * Holds a Security framework SecKeychainSearchRef: a keychain search; filled in by SecKeychainSearchCreateFromAttributes.
 */
public class SecKeychainSearchRef
{
	long ref;
}
