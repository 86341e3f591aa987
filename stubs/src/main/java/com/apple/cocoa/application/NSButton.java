// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSButton): title, state and look settings; no drawing.
package com.apple.cocoa.application;

/**
 * setButtonType, setBezelStyle, setBordered, setImagePosition and sizeToFit do nothing here,
 * unlike Cocoa.
 */
public class NSButton extends NSControl
{
	private String title = "";
	private int state = NSCell.OffState;
	private NSImage image;
	private NSImage alternateImage;

	public String title()
	{
		return title;
	}

	public void setTitle(String aString)
	{
		title = aString;
	}

	public int state()
	{
		return state;
	}

	public void setState(int value)
	{
		state = value;
	}

	public void setImage(NSImage anImage)
	{
		image = anImage;
	}

	public void setAlternateImage(NSImage anImage)
	{
		alternateImage = anImage;
	}

	public void setImagePosition(int position)
	{
	}

	public void setButtonType(int type)
	{
	}

	public void setBezelStyle(int style)
	{
	}

	public void setBordered(boolean flag)
	{
	}

	public void sizeToFit()
	{
	}
}
