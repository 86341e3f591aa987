package com.qualatia.util.macos.macosx;

/**
 * IOKit and CoreFoundation objects cross the native boundary as int handles. The static block
 * loads the library first.
 */
public class MacOSXNativeRegistryRoutines
{
	static { 
		MacOSXSystemInfo.loadNative();
	}
	
	
	public MacOSXNativeRegistryRoutines()
	{
		// Force the native routines to get loaded
	}

	/**
	 * Release the port with mach_port_deallocate when finished.
	 */
	public native int getMasterPort();
	public native void mach_port_deallocate(int masterPort);
	public native int IORegistryGetRootEntry(int masterPort);
	public native int IORegistryEntryFromPath(int masterPort, String ioRegPath);
	public native int IOBSDNameMatching(int masterPort, String bsdName);
	public native int IOServiceGetMatchingServices(int masterPort, int matching);
	public native String IORegistryEntryGetName(int entry);
	public native int IORegistryEntryGetChildEntry(int entry, String plane);
	public native int IORegistryEntryGetChildIterator(int entry, String plane);
	public native int IORegistryEntryGetParentEntry(int child, String plane);
	public native int IORegistryEntryGetParentIterator(int child, String plane);
	public native int IOIteratorNext(int iterator);
	public native int IOIteratorIsValid(int iterator);
	public native void IOIteratorReset(int iterator);
	/**
	 * This follows the CoreFoundation Create rule: the returned dictionary must be freed with
	 * CFRelease. Registry entries and iterators are freed with IOObjectRelease.
	 */
	public native int IORegistryEntryCreateCFProperties(int entry);
	public native void IOObjectRelease(int entry);
	
	public native int CFGetTypeID(int cfPropertyRef);
	public native void CFRelease(int cfPropertyRef);
	public native int CFRetain(int cfPropertyRef);
	
	public native int CFBooleanGetTypeID();
	public native int CFStringGetTypeID();
	public native int CFNumberGetTypeID();
	
	public native int CFStringCreate(String s);
	public native int CFBooleanCreate(boolean b);
	public native int CFNumberCreateInt32(int value);
	
	public native String CFStringGetValue(int stringRef);
	public native boolean CFBooleanGetValue(int booleanRef);
	public native int CFNumberGetIntValue(int numberRef, int size);
	
	public native int CFDictionaryGetValueIfPresent(int dictRef, String key);
	public native int CFDictionaryGetCount(int dictRef);
	/**
	 * Size keys and values from CFDictionaryGetCount before calling.
	 */
	public native void CFDictionaryGetKeysAndValues(int dictRef, int [] keys, int [] values);
}
