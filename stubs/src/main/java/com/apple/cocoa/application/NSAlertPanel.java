// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSAlertPanel): no user answers here, so every alert panel
// returns its default button.
package com.apple.cocoa.application;

/**
 * Every method here ignores its arguments, shows nothing and returns AlertDefaultReturn, unlike
 * Cocoa, which returns the button the user pressed.
 */
public class NSAlertPanel
{
	public static final int AlertDefaultReturn = 1;
	public static final int AlertAlternateReturn = 0;
	public static final int AlertOtherReturn = -1;
	public static final int AlertErrorReturn = -2;

	public static int runAlert(String title, String message, String defaultButton, String alternateButton, String otherButton)
	{
		return AlertDefaultReturn;
	}

	public static int runAlert(String title, String message, String defaultButton, String alternateButton, String otherButton, NSWindow docWindow)
	{
		return AlertDefaultReturn;
	}

	public static int runCriticalAlert(String title, String message, String defaultButton, String alternateButton, String otherButton)
	{
		return AlertDefaultReturn;
	}

	public static int runCriticalAlert(String title, String message, String defaultButton, String alternateButton, String otherButton, NSWindow docWindow)
	{
		return AlertDefaultReturn;
	}

	public static int runInformationalAlert(String title, String message, String defaultButton, String alternateButton, String otherButton, NSWindow docWindow)
	{
		return AlertDefaultReturn;
	}
}
