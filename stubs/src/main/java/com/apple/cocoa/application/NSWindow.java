// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSWindow): frame, visibility, key state, content view and
// attached sheet; nothing is drawn.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;

public class NSWindow extends NSResponder
{
	private static NSWindow keyWindow;
	private String title = "";
	private NSRect frame = new NSRect(0, 0, 0, 0);
	private boolean visible;
	private NSView contentView;
	private Object delegate;
	private NSSize minSize = new NSSize(0, 0);
	private boolean showsResizeIndicator = true;
	NSWindow attachedSheet;
	NSWindow sheetParent;
	Object sheetDelegate;
	NSSelector sheetDidEndSelector;
	Object sheetContextInfo;

	public String title()
	{
		return title;
	}

	public void setTitle(String aString)
	{
		title = aString;
	}

	public NSRect frame()
	{
		return frame;
	}

	/**
	 * The display flag is ignored, since nothing is drawn.
	 */
	public void setFrame(NSRect frameRect, boolean display)
	{
		frame = frameRect;
	}

	public void setFrameOrigin(NSPoint aPoint)
	{
		frame = new NSRect(aPoint, frame.size());
	}

	public void setMinSize(NSSize aSize)
	{
		minSize = aSize;
	}

	public void setShowsResizeIndicator(boolean show)
	{
		showsResizeIndicator = show;
	}

	public NSView contentView()
	{
		if (contentView == null)
		{
			contentView = new NSView(new NSRect(0, 0, frame.width(), frame.height()));
			contentView.window = this;
		}
		return contentView;
	}

	public Object delegate()
	{
		return delegate;
	}

	public void setDelegate(Object anObject)
	{
		delegate = anObject;
	}

	public NSWindow attachedSheet()
	{
		return attachedSheet;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void orderFront(Object sender)
	{
		visible = true;
	}

	public void orderOut(Object sender)
	{
		visible = false;
		synchronized (NSWindow.class)
		{
			if (keyWindow == this)
				keyWindow = null;
		}
	}

	public void makeKeyWindow()
	{
		synchronized (NSWindow.class)
		{
			keyWindow = this;
		}
	}

	public void makeKeyAndOrderFront(Object sender)
	{
		orderFront(sender);
		makeKeyWindow();
	}

	public boolean isKeyWindow()
	{
		synchronized (NSWindow.class)
		{
			return keyWindow == this;
		}
	}

	/**
	 * Always returns true and records nothing, while Cocoa makes aResponder the first responder
	 * and returns false if either party refuses.
	 */
	public boolean makeFirstResponder(NSResponder aResponder)
	{
		return true;
	}
}
