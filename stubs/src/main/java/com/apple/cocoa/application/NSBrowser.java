// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSBrowser): its columns are filled by the delegate's
// browserCreateRowsForColumn, and it keeps the selected row of each column.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSRect;

import java.util.ArrayList;

public class NSBrowser extends NSControl
{
	private Object delegate;
	private ArrayList<NSMatrix> columns = new ArrayList<NSMatrix>();
	private ArrayList<Integer> selectedRows = new ArrayList<Integer>();
	private float minColumnWidth;
	private boolean reusesColumns;

	public NSBrowser()
	{
	}

	public NSBrowser(NSRect frameRect)
	{
		super(frameRect);
	}

	protected NSBrowser(boolean allocOnly, int unused)
	{
		super(allocOnly, unused);
	}

	protected NSBrowser(NSCoder coder, long unused)
	{
		super(coder, unused);
	}

	public void setDelegate(Object anObject)
	{
		delegate = anObject;
	}

	public void loadColumnZero()
	{
		columns.clear();
		selectedRows.clear();
		NSMatrix matrix = new NSMatrix();
		columns.add(matrix);
		selectedRows.add(-1);
		sendToDelegate(delegate, "browserCreateRowsForColumn", new Class<?>[]{NSBrowser.class, Integer.TYPE, NSMatrix.class}, new Object[]{this, Integer.valueOf(0), matrix});
	}

	public NSMatrix matrixInColumn(int column)
	{
		return column < columns.size() ? columns.get(column) : null;
	}

	public int selectedRowInColumn(int column)
	{
		return column < selectedRows.size() ? selectedRows.get(column) : -1;
	}

	public void selectRowInColumn(int row, int column)
	{
		if (column < selectedRows.size())
			selectedRows.set(column, row);
	}

	public NSCell selectedCellInColumn(int column)
	{
		int row = selectedRowInColumn(column);
		return row < 0 ? null : columns.get(column).cellAtLocation(row, 0);
	}

	public void setMinColumnWidth(float width)
	{
		minColumnWidth = width;
	}

	/**
	 * In this stub setWidthOfColumn ignores its arguments, unlike Cocoa, which resizes the column.
	 */
	public void setWidthOfColumn(float width, int column)
	{
	}

	public void setReusesColumns(boolean flag)
	{
		reusesColumns = flag;
	}

	public void setNeedsDisplay()
	{
	}
}
