package com.qualatia.util.macos.macosx.nativeifs;

import com.qualatia.util.macos.macosx.FSRef;
import com.qualatia.util.macos.macosx.FSSpec;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

/**
 * These are thin native bindings. Results come back as File Manager error codes or are written
 * into the FSRef the caller passes in, never as exceptions.
 */
public class MacOSXNativeFileManagerRoutines 
{
	static
	{
		MacOSXSystemInfo.loadNative();
	}
    /*
     *  FSPathMakeRef()
     *  
     *  Fills in the FSRef for the given POSIX path name.
     *  Returns a File Manager error code.
     */
	public native int FSPathMakeRef(
		          String 				pathName,
		          FSRef    ref,
		          boolean 					_isStripped);


	/*
	 *  FSRefMakePath()
	 *  
	 *  Returns the POSIX path name for an FSRef.
	 */
			
	public native String FSRefMakePath(
					          FSRef 				ref);


	/*
	 *  FSpMakeFSRef()
	 *  
	 *  Converts an FSSpec to an FSRef.
	 *  Returns a File Manager error code.
	 */
	public native int FSpMakeFSRef(
	          FSSpec	source,
	          FSRef     ref);

}
