/*
 * Holds an int handle released by acl_free when the object is finalized.
 */
package com.qualatia.util.macos.macosx.nativeifs;

public class MacOSXNativeFileACL
{
	private int acl_t;
	
	protected void finalize ()
		throws Throwable
	{
		MacOSXNativeFileACLRoutines.acl_free(this);
	}

}
