/*
 * Wraps a raw CoreFoundation reference by checking its type ID. Only string references are
 * recognized; any other type returns null.
 */
package com.qualatia.util.macos.macosx.cftypes;

import com.qualatia.util.macos.macosx.MacOSXNativeRegistryRoutines;

public class CFTypeFactory {
	static MacOSXNativeRegistryRoutines registryRoutines;

	static
	{
		registryRoutines = new MacOSXNativeRegistryRoutines();
	}
	
	static public CFType getCFTypeObject(int cfTypeRef)
	{
		// Get the object type
		int cfTypeID = registryRoutines.CFGetTypeID(cfTypeRef);
		CFType returnObject = null;
		if (cfTypeID == CFString.kCFStringTypeID)
			returnObject = new CFString(cfTypeRef);
		return returnObject;
	}
}
