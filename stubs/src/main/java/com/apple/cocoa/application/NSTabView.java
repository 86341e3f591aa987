// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSTabView): its items and the selected one.
package com.apple.cocoa.application;

import java.util.ArrayList;

/**
 * Nothing here adds items, so the list stays empty and no tab can ever be selected.
 */
public class NSTabView extends NSView
{
	private ArrayList<NSTabViewItem> items = new ArrayList<NSTabViewItem>();
	private int selectedIndex = -1;

	public NSTabViewItem tabViewItemAtIndex(int index)
	{
		return items.get(index);
	}

	public void selectTabViewItemAtIndex(int index)
	{
		if (index < items.size())
			selectedIndex = index;
	}

	public void selectTabViewItemWithIdentifier(Object identifier)
	{
		for (int curIndex = 0; curIndex < items.size(); curIndex++)
		{
			if (items.get(curIndex).identifier().equals(identifier))
				selectedIndex = curIndex;
		}
	}

	public NSTabViewItem selectedTabViewItem()
	{
		return selectedIndex < 0 ? null : items.get(selectedIndex);
	}
}
