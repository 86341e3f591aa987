package com.qualatia.util.macos.macosx;

/**
 * Holds a Security framework SecACLRef: one access control list of a keychain item's access object.
 */
public class SecACLRef
{
	long ref;
}
