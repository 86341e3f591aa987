/*
 * Exposes Mach port, IOKit registry and Core Foundation calls as native methods, with every port,
 * iterator, registry entry and CF object carried as a plain int. The Java side keeps no fields, so
 * these ints exist only in the calls the caller chains: for example, getMasterPort's result feeds
 * the registry and matching calls. The native library is loaded when the class is initialized.
 */
package com.qualatia.util.macos.macosx.nativeifs;

import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

public class MacOSXNativeRegistryRoutines 
{
	static
	{
		MacOSXSystemInfo.loadNative();
	}
	public native int getMasterPort();
	
	public native void mach_port_deallocate(int masterPort);
	
	public native int IORegistryGetRootEntry(int masterPort);
	public native int IORegistryEntryFromPath(int masterPort, String volumePath);
	public native String IORegistryEntryGetName(int rootPort);
	public native int IOIteratorNext(int iterator);
	public native int IOIteratorIsValid(int iterator);
	public native void IOIteratorReset(int iterator);
	public native void IOObjectRelease(int child);
	public native int IORegistryEntryCreateCFProperties(int volumePort);
	public native int IOBSDNameMatching(int masterPort, String bsdName);
	public native int IOServiceGetMatchingServices(int masterPort, int bsdMatching);
	public native int IORegistryEntryGetChildEntry(int rootPort, String planeName);
	public native int IORegistryEntryGetChildIterator(int rootPort, String planeName);
	public native int IORegistryEntryGetParentEntry(int rootPort, String planeName);
	public native int IORegistryEntryGetParentIterator(int rootPort, String planeName);

	/**
	 * Compare this result with CFBooleanGetTypeID, CFStringGetTypeID or CFNumberGetTypeID to
	 * choose the matching getter.
	 */
	public native int CFGetTypeID(int cfTypeRef);
	public native void CFRelease(int cfType);
	public native int CFRetain(int cfType);
	public native int CFBooleanGetTypeID();
	public native int CFStringGetTypeID();
	public native int CFNumberGetTypeID();
	
	public native int CFStringCreate(String inString);
	public native int CFBooleanCreate(boolean value);
	public native int CFNumberCreateInt32(int intValue);
	
	public native String CFStringGetValue(int cfString);
	public native boolean CFBooleanGetValue(int cfBoolean);
	public native int CFNumberGetIntValue(int cfNumber, int numberType);
	
	public native int CFDictionaryGetValueIfPresent(int cfDictionary, String key);
	public native int CFDictionaryGetCount(int cfDictionary);
	/**
	 * Native code can't resize Java arrays, so keys and values must already be large enough. Size
	 * them from CFDictionaryGetCount first.
	 */
	public native void CFDictionaryGetKeysAndValues(int cfDictionary, int [] keys, int [] values);
}
