// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSPanel): plain state, no rendering.
package com.apple.cocoa.application;

public class NSPanel extends NSWindow
{
	public static final int OKButton = 1;
	public static final int CancelButton = 0;
}
