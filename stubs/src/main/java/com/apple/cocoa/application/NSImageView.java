// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSImageView): holds its image; nothing drawn.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSRect;

public class NSImageView extends NSControl
{
	private NSImage image;

	public NSImageView()
	{
	}

	public NSImageView(NSRect frameRect)
	{
		super(frameRect);
	}

	protected NSImageView(boolean allocOnly, int unused)
	{
		super(allocOnly, unused);
	}

	protected NSImageView(NSCoder coder, long unused)
	{
		super(coder, unused);
	}

	public NSImage image()
	{
		return image;
	}

	public void setImage(NSImage anImage)
	{
		image = anImage;
	}
}
