// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSPathUtilities): plain path arithmetic.
package com.apple.cocoa.foundation;

import java.io.File;

public class NSPathUtilities
{
	public static String displayNameAtPath(String path)
	{
		String name = new File(path).getName();
		return name.length() == 0 ? path : name;
	}
}
