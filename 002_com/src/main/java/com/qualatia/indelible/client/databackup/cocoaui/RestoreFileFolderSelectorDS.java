/*
 * Supplies an NSOutlineView with a tree of FileFolderSelectorItem objects, shown in a name column
 * and a checkbox column. A null item stands for the hidden top level, whose single child is the
 * root, so the root itself appears as a row. Changes come only through
 * outlineViewSetObjectValueForItem on the "selected" column. The drag, drop, pasteboard and
 * persistence callbacks all report no support.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.foundation.NSArray;

import java.net.URL;

public class RestoreFileFolderSelectorDS implements NSOutlineView.DataSource
{
	FileFolderSelectorItem root;
	/**
	 * Shared boxed cell states returned as the checkbox column's value.
	 */
	static Integer on = new Integer(NSCell.OnState);
	static Integer off = new Integer(NSCell.OffState);
	NSOutlineView outlineView;

	public RestoreFileFolderSelectorDS(NSOutlineView outlineView, FileFolderSelectorItem root)
	{
		super();
		this.outlineView = outlineView;
		this.root = root;

	}

	// A null item is the invisible top level, whose only child is the root
	public Object outlineViewChildOfItem(NSOutlineView outlineView, int index, Object item)
	{
		if (item != null)
		{
			FileFolderSelectorItem curItem = (FileFolderSelectorItem)item;
			return curItem.getChild(index);
		}
		return root;
	}

	public boolean outlineViewIsItemExpandable(NSOutlineView outlineView, Object item)
	{
		if (item == null)
			return true;
		return ((FileFolderSelectorItem)item).isDirectory();
	}
	
	/**
	 * The hidden top level always reports one child, the root.
	 */
	public int outlineViewNumberOfChildrenOfItem(NSOutlineView outlineView, Object item)
	{
		if (item == null)
			return 1;
		return ((FileFolderSelectorItem)item).getNumberOfChildren();
	}

	/**
	 * Column "file" gives the item's name and "selected" gives on or off; any other column gives
	 * null.
	 */
	public Object outlineViewObjectValueForItem(NSOutlineView outlineView, NSTableColumn tableColumn, Object item)
	{
		String columnID = (String)tableColumn.identifier();
		
		FileFolderSelectorItem curItem;
		
		if (item != null)
			curItem = (FileFolderSelectorItem)item;
		else
			curItem = root;
		
		if (columnID.equals("file"))
			return curItem.getName();
		else if (columnID.equals("selected"))
		{
			if (curItem.isSelected())
				return on;
			return off;
		}
		return null;
	}

	public boolean outlineViewShouldEditTableColumn(NSOutlineView ov, NSTableColumn tc, Object item)
	{
		return false;
	}
	
	public boolean outlineViewAcceptDrop(NSOutlineView outlineView,
			NSDraggingInfo info, Object item, int index)
	{
		return false;
	}

	public Object outlineViewItemForPersistentObject(NSOutlineView outlineView,
			Object object)
	{
		return null;
	}

	public Object outlineViewPersistentObjectForItem(NSOutlineView outlineView,
			Object item)
	{
		return null;
	}

	public void outlineViewSetObjectValueForItem(NSOutlineView view,
			Object newValue, NSTableColumn column, Object item)
	{
		String columnID = (String)column.identifier();
		if (columnID.equals("selected"))
		{
			FileFolderSelectorItem curItem;
			
			if (item != null)
				curItem = (FileFolderSelectorItem)item;
			else
				curItem = root;
			
			// Only a value of 1 (OnState) selects the item; 0 or a mixed value deselects it.
			curItem.setSelected(((Integer)newValue).intValue() == 1);
			// Reloads the item, and also its children only when it is expanded, so that their
			// checkboxes redraw. It uses the stored view rather than the view passed in.
			outlineView.reloadItemAndChildren(curItem, outlineView.isItemExpanded(curItem));
		}
	}

	public void outlineViewSortDescriptorsDidChange(NSOutlineView outlineView,
			NSArray sortDescriptors)
	{
	}

	public int outlineViewValidateDrop(NSOutlineView outlineView,
			NSDraggingInfo info, Object item, int index)
	{
		// 0 means no drag operation, so drops are never offered.
		return 0;
	}

	public boolean outlineViewWriteItemsToPasteboard(NSOutlineView outlineView,
			NSArray items, NSPasteboard pasteboard)
	{
		return false;
	}

	public NSArray outlineViewNamesOfPromisedFilesDroppedAtDestination(
			NSOutlineView outlineView, URL dropDestination, NSArray items)
	{
		return null;
	}
}
