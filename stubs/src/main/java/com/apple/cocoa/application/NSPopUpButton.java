// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSPopUpButton): its items (in an NSMenu) and the selected one.
package com.apple.cocoa.application;

public class NSPopUpButton extends NSButton
{
	private NSMenu menu = new NSMenu();
	private int selectedIndex = -1;

	public NSMenu menu()
	{
		return menu;
	}

	public int numberOfItems()
	{
		return menu.items.size();
	}

	public void addItem(String title)
	{
		insertItemAtIndex(title, numberOfItems());
	}

	public void insertItemAtIndex(String title, int index)
	{
		removeItemWithTitle(title);
		menu.insertItemAtIndex(new NSMenuItem(title), index);
		if (selectedIndex < 0)
			selectedIndex = 0;
		else if (index <= selectedIndex)
			selectedIndex++;
	}

	public void removeItemAtIndex(int index)
	{
		menu.items.remove(index).menu = null;
		if (index < selectedIndex || selectedIndex >= numberOfItems())
			selectedIndex--;
		if (selectedIndex < 0 && numberOfItems() > 0)
			selectedIndex = 0;
	}

	public void removeItemWithTitle(String title)
	{
		NSMenuItem item = itemWithTitle(title);
		if (item != null)
			removeItemAtIndex(menu.items.indexOf(item));
	}

	public void removeAllItems()
	{
		while (numberOfItems() > 0)
			removeItemAtIndex(0);
		selectedIndex = -1;
	}

	public NSMenuItem itemAtIndex(int index)
	{
		return menu.items.get(index);
	}

	public NSMenuItem itemWithTitle(String title)
	{
		for (NSMenuItem curItem : menu.items)
		{
			if (curItem.title().equals(title))
				return curItem;
		}
		return null;
	}

	public int indexOfItemWithTag(int tag)
	{
		for (int curIndex = 0; curIndex < menu.items.size(); curIndex++)
		{
			if (menu.items.get(curIndex).tag() == tag)
				return curIndex;
		}
		return -1;
	}

	public int indexOfSelectedItem()
	{
		return selectedIndex;
	}

	public NSMenuItem selectedItem()
	{
		return selectedIndex < 0 ? null : menu.items.get(selectedIndex);
	}

	public void selectItemAtIndex(int index)
	{
		if (index < numberOfItems())
			selectedIndex = index;
	}

	public void selectItem(NSMenuItem item)
	{
		selectedIndex = menu.items.indexOf(item);
	}

	public void selectItemWithTitle(String title)
	{
		selectItem(itemWithTitle(title));
	}
}
