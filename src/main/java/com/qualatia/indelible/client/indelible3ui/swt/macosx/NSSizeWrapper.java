package com.qualatia.indelible.client.indelible3ui.swt.macosx;

import org.eclipse.swt.internal.cocoa.NSSize;

/**
 * A Cocoa size (NSSize) set and read in the program's ints and doubles.
 */
public class NSSizeWrapper
{
	private NSSize size;

	public NSSizeWrapper()
	{
		size = new NSSize();
	}

	public NSSizeWrapper(NSSize size)
	{
		this.size = size;
	}

	public void setWidth(double width)
	{
		size.width = width;
	}

	public void setHeight(double height)
	{
		size.height = height;
	}

	public double getWidth()
	{
		return size.width;
	}

	public double getHeight()
	{
		return size.height;
	}

	public NSSize getNSSize()
	{
		return size;
	}
}
