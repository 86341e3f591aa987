// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSTabViewItem): identifier and view.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSTabViewItem extends NSObject
{
	private Object identifier;
	private String label = "";
	private NSView view = new NSView();

	public NSTabViewItem(Object identifier)
	{
		this.identifier = identifier;
	}

	public Object identifier()
	{
		return identifier;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public NSView view()
	{
		return view;
	}
}
