// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSColor): named colours; nothing drawn.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSColor extends NSObject
{
	private String name;

	private NSColor(String name)
	{
		this.name = name;
	}

	public static NSColor blackColor()
	{
		return new NSColor("black");
	}

	public static NSColor grayColor()
	{
		return new NSColor("gray");
	}

	public static NSColor redColor()
	{
		return new NSColor("red");
	}

	public static NSColor whiteColor()
	{
		return new NSColor("white");
	}

	/**
	 * set() here leaves the drawing colour unchanged, unlike Cocoa.
	 */
	public void set()
	{
	}
}
