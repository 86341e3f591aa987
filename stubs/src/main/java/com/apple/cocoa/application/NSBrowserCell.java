// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSBrowserCell): its string and leaf flag.
package com.apple.cocoa.application;

public class NSBrowserCell extends NSCell
{
	private boolean leaf;

	public NSBrowserCell()
	{
	}

	public NSBrowserCell(String aString)
	{
		super(aString);
	}

	public void setLeaf(boolean flag)
	{
		leaf = flag;
	}

	public void reset()
	{
		setHighlighted(false);
	}

	public void set()
	{
		setHighlighted(true);
	}
}
