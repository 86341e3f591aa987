// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSTextField): its string and delegate.
package com.apple.cocoa.application;

public class NSTextField extends NSControl
{
	private Object delegate;

	public Object delegate()
	{
		return delegate;
	}

	public void setDelegate(Object anObject)
	{
		delegate = anObject;
	}

	public boolean becomeFirstResponder()
	{
		return true;
	}
}
