// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSImage): its file name, size and representations; no pixels.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSize;

public class NSImage extends NSObject
{
	private String fileName;
	private NSSize size = new NSSize(0, 0);
	private boolean scalesWhenResized;
	private NSMutableArray representations = new NSMutableArray();

	public NSImage()
	{
	}

	/**
	 * This constructor only stores the name; Cocoa reads the file, so size here stays 0 by 0.
	 */
	public NSImage(String fileName, boolean byReference)
	{
		this.fileName = fileName;
	}

	public NSSize size()
	{
		return size;
	}

	public void setSize(NSSize aSize)
	{
		size = aSize;
	}

	public void setScalesWhenResized(boolean flag)
	{
		scalesWhenResized = flag;
	}

	public void addRepresentation(NSImageRep imageRep)
	{
		representations.addObject(imageRep);
	}

	public NSArray representations()
	{
		return representations;
	}
}
