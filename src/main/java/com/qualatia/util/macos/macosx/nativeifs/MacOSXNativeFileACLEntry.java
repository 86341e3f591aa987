/*
 * Holds an int entry handle and a reference to its parent ACL object.
 */
package com.qualatia.util.macos.macosx.nativeifs;

public class MacOSXNativeFileACLEntry
{
	private int acl_entry_t;
	private MacOSXNativeFileACL parentACL;
}
