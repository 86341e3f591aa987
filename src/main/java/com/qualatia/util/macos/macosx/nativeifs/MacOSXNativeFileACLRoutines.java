package com.qualatia.util.macos.macosx.nativeifs;

import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

/**
 * Bindings to the Darwin acl_* routines.
 */
public final class MacOSXNativeFileACLRoutines
{
	static
	{
		MacOSXSystemInfo.loadNative();
	}

	/**
	 * Frees the native ACL held by the given wrapper.
	 */
	public static native int acl_free(MacOSXNativeFileACL aclToFree);
}
