// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSFileWrapper): the wrapped path; its icon is a blank image.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSFileWrapper extends NSObject
{
	private String path;

	public NSFileWrapper(String path, boolean forDirectory)
	{
		this.path = path;
	}

	public NSImage icon()
	{
		return new NSImage();
	}
}
