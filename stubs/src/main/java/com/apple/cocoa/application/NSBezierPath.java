// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSBezierPath): nothing is drawn here.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRect;

public class NSBezierPath extends NSObject
{
	public static void fillRect(NSRect aRect)
	{
	}
}
