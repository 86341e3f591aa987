// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSImageCell): holds its image; nothing drawn.
package com.apple.cocoa.application;

public class NSImageCell extends NSCell
{
	public static final int ScaleNone = 2;

	public NSImageCell(NSImage anImage)
	{
		super(anImage);
	}

	public void setAlignment(int alignment)
	{
	}

	public void setImageScaling(int scaling)
	{
	}
}
