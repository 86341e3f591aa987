package com.qualatia.util.macos.macosx;

/**
 * Holds a Security framework SecAccessRef: the access object of a keychain item; filled in by SecKeychainItemCopyAccess.
 */
public class SecAccessRef
{
	long ref;
	SecACLRef [] acls;

	/**
	 * The ACLs of this access object, as the native SecKeychainItemCopyAccess listed them.
	 */
	public SecACLRef [] getACLs()
	{
		if (acls == null)
			return new SecACLRef[0];
		return acls;
	}
}
