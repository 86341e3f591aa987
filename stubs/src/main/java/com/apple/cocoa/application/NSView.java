// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSView): frame, view tree and hidden flag; no drawing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSNotificationCenter;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

import java.util.ArrayList;

public class NSView extends NSResponder
{
	private NSRect frame = new NSRect(0, 0, 0, 0);
	private NSView superview;
	private ArrayList<NSView> subviews = new ArrayList<NSView>();
	private boolean hidden;
	private int autoresizingMask;
	private boolean postsFrameChangedNotifications;
	NSWindow window;

	public NSView()
	{
	}

	public NSView(NSRect frameRect)
	{
		frame = frameRect;
	}

	protected NSView(boolean allocOnly, int unused)
	{
	}

	protected NSView(NSCoder coder, long unused)
	{
	}

	public NSRect frame()
	{
		return frame;
	}

	public NSRect bounds()
	{
		return new NSRect(0, 0, frame.width(), frame.height());
	}

	/**
	 * Subviews keep their frames here whatever their autoresizingMask, while Cocoa resizes them by
	 * their masks when this view's size changes.
	 */
	public void setFrame(NSRect newFrame)
	{
		frame = newFrame;
		if (postsFrameChangedNotifications)
			NSNotificationCenter.defaultCenter().postNotification(new NSNotification("NSViewFrameDidChangeNotification", this));
	}

	public void setFrameOrigin(NSPoint newOrigin)
	{
		setFrame(new NSRect(newOrigin, frame.size()));
	}

	public void setFrameSize(NSSize newSize)
	{
		setFrame(new NSRect(frame.origin(), newSize));
	}

	public void setPostsFrameChangedNotifications(boolean flag)
	{
		postsFrameChangedNotifications = flag;
	}

	public int autoresizingMask()
	{
		return autoresizingMask;
	}

	public void setAutoresizingMask(int mask)
	{
		autoresizingMask = mask;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean flag)
	{
		hidden = flag;
	}

	public NSView superview()
	{
		return superview;
	}

	public void addSubview(NSView aView)
	{
		aView.removeFromSuperview();
		aView.superview = this;
		subviews.add(aView);
	}

	public void removeFromSuperview()
	{
		if (superview != null)
			superview.subviews.remove(this);
		superview = null;
	}

	public NSWindow window()
	{
		NSView topView = this;
		while (topView.superview != null)
			topView = topView.superview;
		return topView.window;
	}

	public void setNeedsDisplay(boolean flag)
	{
	}

	public void registerForDraggedTypes(NSArray types)
	{
	}

	public boolean isFlipped()
	{
		return false;
	}

	/**
	 * Does nothing here, while Cocoa scrolls the enclosing clip view to this point.
	 */
	public void scrollPoint(NSPoint aPoint)
	{
	}
}
