/*
 * Declares Java entry points into the native library that carry out the Security framework's
 * Authorization and Keychain calls. A keychain change runs in order: create a search from
 * attributes, step through its items, copy an item's access, read or change its ACL contents, then
 * set the access back on the item.
 */
package com.qualatia.util.macos.macosx.nativeifs;

import com.qualatia.util.macos.macosx.AuthorizationItem;
import com.qualatia.util.macos.macosx.AuthorizationRef;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;
import com.qualatia.util.macos.macosx.SecACLContents;
import com.qualatia.util.macos.macosx.SecACLRef;
import com.qualatia.util.macos.macosx.SecAccessRef;
import com.qualatia.util.macos.macosx.SecKeychainAttribute;
import com.qualatia.util.macos.macosx.SecKeychainItem;
import com.qualatia.util.macos.macosx.SecKeychainSearchRef;
import com.qualatia.util.macos.macosx.SecTrustedApplication;

import java.io.FileDescriptor;

/**
 * Bindings to the Security framework's Authorization and Keychain calls. Each returns the call's
 * OSStatus (0 for success) unless it returns data, and fills in the reference object passed to it.
 */
public class MacOSXNativeSecurityRoutines
{
	/**
	 * A class's static initializer runs on its first use, so the library is loaded before any
	 * native method here can be called.
	 */
	static
	{
		MacOSXSystemInfo.loadNative();
	}

	/**
	 * Keychain attribute tags and item classes (four-character codes).
	 */
	public static final int kSecServerItemAttr = 0x73727672;				/* 'srvr' */
	public static final int kSecAccountItemAttr = 0x61636374;				/* 'acct' */
	public static final int kSecAddressItemAttr = 0x61646472;				/* 'addr' */
	public static final int kSecVolumeItemAttr = 0x766c6d65;				/* 'vlme' */
	/**
	 * The item classes go in the itemClass argument of SecKeychainSearchCreateFromAttributes. The
	 * attribute tags above go in its SecKeychainAttribute entries.
	 */
	public static final int kSecAppleSharePasswordItemClass = 0x61736870;	/* 'ashp' */
	public static final int kSecInternetPasswordItemClass = 0x696e6574;		/* 'inet' */

	/**
	 * Holds no state, but the bindings are instance methods, so callers need an instance to reach
	 * them.
	 */
	public MacOSXNativeSecurityRoutines()
	{
	}

	/**
	 * The AuthorizationRef filled here is the one AuthorizationExecuteWithPrivileges takes to run
	 * a tool.
	 */
	public native int AuthorizationCreate(AuthorizationItem [] rights, int flags, AuthorizationRef authorization);

	public native int AuthorizationExecuteWithPrivileges(AuthorizationRef authorization, String pathToTool, int options,
			String [] arguments, FileDescriptor [] communicationsPipe);

	/**
	 * On success searchRef is filled and is then passed to SecKeychainSearchCopyNext.
	 */
	public native int SecKeychainSearchCreateFromAttributes(int keychainOrArray, int itemClass, SecKeychainAttribute [] attrList,
			SecKeychainSearchRef searchRef);

	/**
	 * Call repeatedly with the same searchRef. Each zero status fills itemRef with the next match,
	 * and a nonzero status ends the search.
	 */
	public native int SecKeychainSearchCopyNext(SecKeychainSearchRef searchRef, SecKeychainItem itemRef);

	public native int SecKeychainItemCopyAccess(SecKeychainItem itemRef, SecAccessRef access);

	/**
	 * Writes back an access copied with SecKeychainItemCopyAccess after its ACLs have been
	 * changed.
	 */
	public native int SecKeychainItemSetAccess(SecKeychainItem itemRef, SecAccessRef access);

	public native int SecACLCopySimpleContents(SecACLRef acl, SecACLContents contents);

	public native int SecACLSetSimpleContents(SecACLRef acl, SecACLContents contents);

	/**
	 * Returns the authorization tags directly, not a status.
	 */
	public native int [] SecACLGetAuthorizations(SecACLRef acl);

	public native int SecTrustedApplicationCreateFromPath(String path, SecTrustedApplication app);

	public native byte [] SecTrustedApplicationCopyData(SecTrustedApplication app);
}
