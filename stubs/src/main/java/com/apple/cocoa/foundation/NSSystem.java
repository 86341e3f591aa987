// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSSystem): the launch arguments, element 0 being the program.
package com.apple.cocoa.foundation;

public class NSSystem
{
	public static NSArray arguments()
	{
		String command = System.getProperty("sun.java.command", "");
		return new NSArray((Object[])command.trim().split("\\s+"));
	}
}
