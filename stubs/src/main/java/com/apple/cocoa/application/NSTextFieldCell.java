// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSTextFieldCell): its string; colour kept, nothing drawn.
package com.apple.cocoa.application;

public class NSTextFieldCell extends NSActionCell
{
	private NSColor textColor;

	public void setTextColor(NSColor aColor)
	{
		textColor = aColor;
	}
}
