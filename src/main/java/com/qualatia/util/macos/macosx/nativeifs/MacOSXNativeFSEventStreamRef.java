package com.qualatia.util.macos.macosx.nativeifs;

/*
 * Holds an event stream reference as an opaque value for the native interface.
 */
public class MacOSXNativeFSEventStreamRef
{
	/**
	 * Only native code sets or reads this handle; nothing in Java touches it.
	 */
	private int fsEventStreamRef;
}
