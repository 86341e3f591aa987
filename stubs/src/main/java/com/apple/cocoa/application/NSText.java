// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSText): its string.
package com.apple.cocoa.application;

public class NSText extends NSView
{
	private String string = "";

	public void setString(String aString)
	{
		string = aString;
	}
}
