// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSOutlineView): its columns by identifier; the items
// come from the data source, and no item is expanded (only a user expands items).
package com.apple.cocoa.application;

import java.util.HashMap;

public class NSOutlineView extends NSTableView
{
	/**
	 * Marks an outline view data source (its outlineView... methods are found by name).
	 */
	public static interface DataSource
	{
	}

	private HashMap<Object, NSTableColumn> columns = new HashMap<Object, NSTableColumn>();

	public boolean isItemExpanded(Object item)
	{
		return false;
	}

	public void reloadItemAndChildren(Object item, boolean reloadChildren)
	{
	}

	public NSTableColumn tableColumnWithIdentifier(Object identifier)
	{
		NSTableColumn column = columns.get(identifier);
		if (column == null)
		{
			column = new NSTableColumn(identifier);
			columns.put(identifier, column);
		}
		return column;
	}
}
