// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSTableColumn): identifier and data cell.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

public class NSTableColumn extends NSObject
{
	private Object identifier;
	private NSCell dataCell = new NSTextFieldCell();

	public NSTableColumn(Object identifier)
	{
		this.identifier = identifier;
	}

	public Object identifier()
	{
		return identifier;
	}

	public void setDataCell(NSCell aCell)
	{
		dataCell = aCell;
	}
}
