// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSMenu): an ordered list of menu items.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

import java.util.ArrayList;

public class NSMenu extends NSObject
{
	/**
	 * Implemented by targets that enable or disable the menu items that send them actions.
	 */
	public static interface MenuValidation
	{
		public boolean validateMenuItem(_NSObsoleteMenuItemProtocol menuItem);
	}

	ArrayList<NSMenuItem> items = new ArrayList<NSMenuItem>();

	public void insertItemAtIndex(NSMenuItem newItem, int index)
	{
		if (newItem.menu != null)
			newItem.menu.items.remove(newItem);
		newItem.menu = this;
		items.add(Math.min(index, items.size()), newItem);
	}
}
