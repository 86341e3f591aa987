// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSOpenPanel): no user answers here, so every panel ends
// as if Cancel were pressed, with no file chosen.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSSelector;

public class NSOpenPanel extends NSSavePanel
{
	private boolean allowsMultipleSelection;
	private boolean canChooseDirectories;
	private boolean canChooseFiles = true;

	public static NSOpenPanel openPanel()
	{
		return new NSOpenPanel();
	}

	public void setAllowsMultipleSelection(boolean flag)
	{
		allowsMultipleSelection = flag;
	}

	public void setCanChooseDirectories(boolean flag)
	{
		canChooseDirectories = flag;
	}

	public void setCanChooseFiles(boolean flag)
	{
		canChooseFiles = flag;
	}

	public int runModal()
	{
		filename = null;
		return CancelButton;
	}

	public void beginForDirectory(String path, String name, NSArray fileTypes, final Object modalDelegate, final NSSelector didEndSelector, final Object contextInfo)
	{
		directory = path;
		filename = null;
		if (didEndSelector != null)
			NSApplication.sharedApplication().postInvocation(modalDelegate, didEndSelector, new Object[]{this, Integer.valueOf(CancelButton), contextInfo});
	}
}
