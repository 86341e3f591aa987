// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSActionCell): plain state, no rendering.
package com.apple.cocoa.application;

public class NSActionCell extends NSCell
{
	public NSActionCell()
	{
	}

	public NSActionCell(String aString)
	{
		super(aString);
	}
}
