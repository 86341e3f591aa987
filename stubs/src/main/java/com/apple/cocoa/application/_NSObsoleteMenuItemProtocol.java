// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application._NSObsoleteMenuItemProtocol): the menu item a
// validateMenuItem call receives.
package com.apple.cocoa.application;

public interface _NSObsoleteMenuItemProtocol
{
	public int tag();

	public NSMenu menu();
}
