// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSCell): string value, state, enabled and highlighted flags;
// no drawing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRect;

public class NSCell extends NSObject
{
	public static final int OffState = 0;
	public static final int OnState = 1;
	private String stringValue = "";
	private NSImage image;
	private int state = OffState;
	private boolean enabled = true;
	private boolean highlighted;

	public NSCell()
	{
	}

	public NSCell(String aString)
	{
		stringValue = aString;
	}

	public NSCell(NSImage anImage)
	{
		image = anImage;
	}

	protected NSCell(boolean allocOnly, int unused)
	{
	}

	/**
	 * The NSCoder constructor here decodes nothing, so an unarchived cell keeps the default
	 * values, and drawInteriorWithFrameInView draws nothing, unlike Cocoa.
	 */
	protected NSCell(NSCoder coder, long unused)
	{
	}

	public String stringValue()
	{
		return stringValue;
	}

	public void setStringValue(String aString)
	{
		stringValue = aString;
	}

	public NSImage image()
	{
		return image;
	}

	public int state()
	{
		return state;
	}

	public void setState(int value)
	{
		state = value;
	}

	public void setEnabled(boolean flag)
	{
		enabled = flag;
	}

	public void setHighlighted(boolean flag)
	{
		highlighted = flag;
	}

	public void drawInteriorWithFrameInView(NSRect cellFrame, NSView controlView)
	{
	}
}
