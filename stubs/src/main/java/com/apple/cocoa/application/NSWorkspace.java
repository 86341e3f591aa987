// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSWorkspace): there is no Finder here to open URLs or files
// with, so nothing is opened.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

import java.net.URL;

public class NSWorkspace extends NSObject
{
	private static NSWorkspace sharedWorkspace = new NSWorkspace();

	public static NSWorkspace sharedWorkspace()
	{
		return sharedWorkspace;
	}

	public boolean openURL(URL url)
	{
		return false;
	}

	public boolean openFile(String fullPath, String appName)
	{
		return false;
	}
}
