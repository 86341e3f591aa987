/*
 * Feeds an NSOutlineView a tree of FileFolderSelectorItem nodes under one root, showing each
 * item's name in the "file" column and its selection as a checkbox in the "selected" column. The
 * outline view asks for the children of a null item to get the top level, and here that is the
 * single root. Checkbox edits are written back to the item with setSelected, and the item is then
 * reloaded with its children so their shown state refreshes. Drag and drop, pasteboard writing,
 * persistence and sort changes are all declined or ignored.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSPasteboard;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.foundation.NSArray;
import com.qualatia.indelible.client.databackup.FileFolderSelectorItem;

import java.net.URL;

public class RestoreFileFolderSelectorDS implements NSOutlineView.DataSource
{
	FileFolderSelectorItem root;
	/**
	 * Boxed 1 and 0 handed to the checkbox column: 1 shows it checked, 0 unchecked.
	 */
	static Integer on = new Integer(1);
	static Integer off = new Integer(0);
	/**
	 * The outline view given at construction, used when reloading after a checkbox edit; each
	 * callback's own outlineView parameter hides it inside that method.
	 */
	NSOutlineView outlineView;

	public RestoreFileFolderSelectorDS(NSOutlineView inOutlineView, FileFolderSelectorItem inRoot) {
		outlineView = inOutlineView;
		root = inRoot;
	}

	/**
	 * For the null top-level item the index is ignored and the root is returned, which matches the
	 * count of 1 given for a null item.
	 */
	public Object outlineViewChildOfItem(NSOutlineView outlineView, int index, Object item)
	{
		if (item != null)
		{
			FileFolderSelectorItem curItem = (FileFolderSelectorItem)item;
			return curItem.getChild(index);
		}
		else
		{
			return root;
		}
	}

	public boolean outlineViewIsItemExpandable(NSOutlineView outlineView, Object item)
	{
		if (item == null)
		{
			return true;	// If we have nothing our root element is expandable
		}
		FileFolderSelectorItem curItem = (FileFolderSelectorItem)item;

		return curItem.isDirectory();
	}


	public int outlineViewNumberOfChildrenOfItem(NSOutlineView outlineView, Object item) {
		if (item == null)
			return 1;
		FileFolderSelectorItem curItem = (FileFolderSelectorItem)item;
		return curItem.getNumberOfChildren();
	}
	/**
	 * A null item is treated as the root; a column identifier other than "file" or "selected"
	 * returns null, and a non-String identifier would fail the cast.
	 */
	public Object outlineViewObjectValueForItem(NSOutlineView outlineView, NSTableColumn tableColumn, Object item)
	{
		String columnID = (String)tableColumn.identifier();
		FileFolderSelectorItem curItem;
		if (item != null)
		{
			curItem = (FileFolderSelectorItem)item;
		}
		else
		{
			curItem = root;
		}

		if (columnID.equals("file"))
		{
			return curItem.getName();
		}
		else if (columnID.equals("selected"))
		{
			if (curItem.isSelected())
				return on;
			else
				return off;
		}
		return null;
	}

	public boolean outlineViewShouldEditTableColumn(NSOutlineView outlineView, NSTableColumn column, Object item) {
		return false;
	}

	public void outlineViewSortDescriptorsDidChange(NSOutlineView outlineView, NSArray oldDescriptors)
	{
	}

	public Object outlineViewItemForPersistentObject(NSOutlineView outlineView, Object object)
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.apple.cocoa.application.NSOutlineView.DataSource#outlineViewPersistentObjectForItem(com.apple.cocoa.application.NSOutlineView, java.lang.Object)
	 */
	public Object outlineViewPersistentObjectForItem(NSOutlineView outlineView, Object object) {
		return null;
	}

	public void outlineViewSetObjectValueForItem(NSOutlineView outlineView, Object value, NSTableColumn tableColumn, Object item)
	{

		String columnID = (String)tableColumn.identifier();

		if (columnID.equals("selected"))
		{
			FileFolderSelectorItem curItem;
			if (item != null)
			{
				curItem = (FileFolderSelectorItem)item;
			}
			else
			{
				curItem = root;
			}
			
			// The new value must be an Integer: 1 selects the item and any other number, such as
			// 0, clears it.
			boolean selected = ((Integer)value).intValue()==1;
			curItem.setSelected(selected);
			// Passing whether the item is expanded reloads its children only when they are on
			// screen.
			this.outlineView.reloadItemAndChildren(curItem, this.outlineView.isItemExpanded(curItem)); // This causes the item to change child selection based on this
		}
	}

	/* (non-Javadoc)
	 * @see com.apple.cocoa.application.NSOutlineView.DataSource#outlineViewValidateDrop(com.apple.cocoa.application.NSOutlineView, com.apple.cocoa.application.NSDraggingInfo, java.lang.Object, int)
	 */
	public int outlineViewValidateDrop(NSOutlineView outlineView,
			NSDraggingInfo info, Object item, int index) {
		// Returns 0, the no-operation drag value, so no drop is ever allowed.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.apple.cocoa.application.NSOutlineView.DataSource#outlineViewAcceptDrop(com.apple.cocoa.application.NSOutlineView, com.apple.cocoa.application.NSDraggingInfo, java.lang.Object, int)
	 */
	public boolean outlineViewAcceptDrop(NSOutlineView outlineView,
			NSDraggingInfo info, Object item, int index) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.apple.cocoa.application.NSOutlineView.DataSource#outlineViewWriteItemsToPasteboard(com.apple.cocoa.application.NSOutlineView, com.apple.cocoa.foundation.NSArray, com.apple.cocoa.application.NSPasteboard)
	 */
	public boolean outlineViewWriteItemsToPasteboard(
			NSOutlineView outlineView, NSArray items, NSPasteboard pasteboard) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.apple.cocoa.application.NSOutlineView.DataSource#outlineViewNamesOfPromisedFilesDroppedAtDestination(com.apple.cocoa.application.NSOutlineView, java.net.URL, com.apple.cocoa.foundation.NSArray)
	 */
	public NSArray outlineViewNamesOfPromisedFilesDroppedAtDestination(NSOutlineView outlineView,
			URL dropDestination, NSArray items) {
		return null;
	}

}
