// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSEvent): carries its type (and, for events the stand-in
// posts itself, the work to run) from postEvent to sendEvent.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPoint;

public class NSEvent extends NSObject
{
	public static final int AppKitDefined = 13;
	public static final int ApplicationDefined = 15;
	private int type;
	Runnable work;

	NSEvent(int type)
	{
		this.type = type;
	}

	public static NSEvent otherEvent(int type, NSPoint location, int modifierFlags, double time, int windowNumber, Object context, short subtype, int data1, int data2)
	{
		return new NSEvent(type);
	}

	public int type()
	{
		return type;
	}
}
