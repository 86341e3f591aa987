// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSTableView): rows come from the data source's
// numberOfRowsInTableView; the selection is kept here.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSEnumerator;
import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSMutableIndexSet;
import com.apple.cocoa.foundation.NSSelector;

import java.util.ArrayList;

public class NSTableView extends NSControl
{
	private Object dataSource;
	private Object delegate;
	private NSSelector doubleAction;
	private boolean allowsMultipleSelection;
	private NSMutableIndexSet selectedRows = new NSMutableIndexSet();

	public Object dataSource()
	{
		return dataSource;
	}

	public void setDataSource(Object aSource)
	{
		dataSource = aSource;
	}

	public void setDelegate(Object anObject)
	{
		delegate = anObject;
	}

	public void setDoubleAction(NSSelector aSelector)
	{
		doubleAction = aSelector;
	}

	public void setAllowsMultipleSelection(boolean flag)
	{
		allowsMultipleSelection = flag;
	}

	/**
	 * Asks the data source again on every call, while Cocoa's table keeps the count from its last
	 * reload; a null answer gives 0 rows.
	 */
	public int numberOfRows()
	{
		Object rows = sendToDelegate(dataSource, "numberOfRowsInTableView", new Class<?>[]{NSTableView.class}, new Object[]{this});
		return rows == null ? 0 : ((Integer)rows).intValue();
	}

	public void reloadData()
	{
		int rows = numberOfRows();
		for (int curRow = selectedRow(); curRow != NSIndexSet.NotFound && curRow >= 0; curRow = selectedRows.indexGreaterThanIndex(curRow))
		{
			if (curRow >= rows)
				selectedRows.removeIndex(curRow);
		}
	}

	public int selectedRow()
	{
		return selectedRows.count() == 0 ? -1 : selectedRows.firstIndex();
	}

	public NSIndexSet selectedRowIndexes()
	{
		NSMutableIndexSet copy = new NSMutableIndexSet();
		for (int curRow = selectedRow(); curRow >= 0 && curRow != NSIndexSet.NotFound; curRow = selectedRows.indexGreaterThanIndex(curRow))
			copy.addIndex(curRow);
		return copy;
	}

	public NSEnumerator selectedRowEnumerator()
	{
		ArrayList<Integer> rows = new ArrayList<Integer>();
		for (int curRow = selectedRow(); curRow >= 0 && curRow != NSIndexSet.NotFound; curRow = selectedRows.indexGreaterThanIndex(curRow))
			rows.add(curRow);
		return new NSEnumerator(rows.iterator());
	}

	public void selectRow(int row, boolean byExtendingSelection)
	{
		if (!byExtendingSelection || !allowsMultipleSelection)
			selectedRows.removeAllIndexes();
		selectedRows.addIndex(row);
	}

	public void selectRowIndexes(NSIndexSet indexes, boolean byExtendingSelection)
	{
		if (!byExtendingSelection)
			selectedRows.removeAllIndexes();
		for (int curRow = indexes.count() == 0 ? NSIndexSet.NotFound : indexes.firstIndex(); curRow != NSIndexSet.NotFound; curRow = indexes.indexGreaterThanIndex(curRow))
			selectedRows.addIndex(curRow);
	}

	public void deselectRow(int row)
	{
		selectedRows.removeIndex(row);
	}

	public void deselectAll(Object sender)
	{
		selectedRows.removeAllIndexes();
	}

	/**
	 * Does nothing in this stub, while Cocoa's table scrolls its enclosing view so that the row
	 * shows.
	 */
	public void scrollRowToVisible(int row)
	{
	}
}
