// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSMatrix): a one-column grid of cells.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSMutableArray;

import java.util.ArrayList;

public class NSMatrix extends NSControl
{
	private ArrayList<NSArray> rows = new ArrayList<NSArray>();

	public void addRowWithCells(NSArray newCells)
	{
		rows.add(newCells);
	}

	public int numberOfRows()
	{
		return rows.size();
	}

	public NSCell cellAtLocation(int row, int column)
	{
		if (row < 0 || row >= rows.size() || column >= rows.get(row).count())
			return null;
		return (NSCell)rows.get(row).objectAtIndex(column);
	}

	public NSArray cells()
	{
		NSMutableArray allCells = new NSMutableArray();
		for (NSArray curRow : rows)
		{
			for (int curColumn = 0; curColumn < curRow.count(); curColumn++)
				allCells.addObject(curRow.objectAtIndex(curColumn));
		}
		return allCells;
	}
}
