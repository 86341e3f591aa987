// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSAlert): no user answers here, so every alert ends with
// its first (default) button.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

import java.util.ArrayList;

public class NSAlert extends NSObject
{
	public static final int WarningAlertStyle = 0;
	public static final int InformationalAlertStyle = 1;
	public static final int CriticalAlertStyle = 2;
	public static final int FirstButtonReturn = 1000;
	private String messageText;
	private String informativeText;
	private int alertStyle = WarningAlertStyle;
	private ArrayList<NSButton> buttons = new ArrayList<NSButton>();
	private NSWindow window = new NSPanel();

	public void setMessageText(String messageText)
	{
		this.messageText = messageText;
	}

	public void setInformativeText(String informativeText)
	{
		this.informativeText = informativeText;
	}

	public void setAlertStyle(int style)
	{
		alertStyle = style;
	}

	public NSButton addButtonWithTitle(String title)
	{
		NSButton newButton = new NSButton();
		newButton.setTitle(title);
		buttons.add(newButton);
		return newButton;
	}

	public NSWindow window()
	{
		return window;
	}

	/**
	 * Here runModal shows nothing and returns FirstButtonReturn at once, even with no buttons
	 * added; Cocoa waits for a click.
	 */
	public int runModal()
	{
		return FirstButtonReturn;
	}

	public void beginSheet(NSWindow docWindow, Object modalDelegate, NSSelector didEndSelector, Object contextInfo)
	{
		if (didEndSelector != null)
			NSApplication.sharedApplication().postInvocation(modalDelegate, didEndSelector, new Object[]{this, Integer.valueOf(FirstButtonReturn), contextInfo});
	}
}
