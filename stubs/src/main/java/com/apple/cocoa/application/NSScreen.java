// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSScreen): one screen of a fixed size.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRect;

public class NSScreen extends NSObject
{
	private static NSScreen mainScreen = new NSScreen();

	public static NSScreen mainScreen()
	{
		return mainScreen;
	}

	public NSRect frame()
	{
		return new NSRect(0, 0, 1024, 768);
	}
}
