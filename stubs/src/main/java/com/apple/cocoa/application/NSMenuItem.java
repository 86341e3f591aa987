// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSMenuItem): title, tag and owning menu.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSMenuItem extends NSObject implements _NSObsoleteMenuItemProtocol
{
	private String title;
	private int tag;
	private NSImage image;
	NSMenu menu;

	public NSMenuItem(String title)
	{
		this.title = title;
	}

	public String title()
	{
		return title;
	}

	/**
	 * tag() here always returns 0, since this stub has no setTag.
	 */
	public int tag()
	{
		return tag;
	}

	public NSMenu menu()
	{
		return menu;
	}

	public void setImage(NSImage image)
	{
		this.image = image;
	}
}
