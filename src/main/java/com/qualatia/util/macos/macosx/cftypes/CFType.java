/*
 * Base for native CoreFoundation wrappers, sharing one static routines object. release frees the
 * reference and then zeroes it, so a second release or finalization does nothing.
 */
package com.qualatia.util.macos.macosx.cftypes;

import com.qualatia.util.macos.macosx.MacOSXNativeRegistryRoutines;

public class CFType {
	static MacOSXNativeRegistryRoutines registryRoutines;
	int typeRef;
	int cfType;
	static
	{
		registryRoutines = new MacOSXNativeRegistryRoutines();
	}
	
	protected CFType()
	{
		
	}
	
	protected CFType(int inTypeRef)
	{
		typeRef = inTypeRef;
		cfType = registryRoutines.CFGetTypeID(typeRef);
	}
	
	public void release()
	{
		if (typeRef != 0)
		{
			registryRoutines.CFRelease(typeRef);
			typeRef = 0;
		}
	}
	
	public void finalize()
	{
		release();
	}
}
