// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSButtonCell): title and state.
package com.apple.cocoa.application;

public class NSButtonCell extends NSActionCell
{
	public static final int SwitchButton = 3;

	public String title()
	{
		return stringValue();
	}

	public void setTitle(String aString)
	{
		setStringValue(aString);
	}

	public void setButtonType(int type)
	{
	}
}
