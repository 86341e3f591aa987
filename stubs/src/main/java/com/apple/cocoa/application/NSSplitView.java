// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSSplitView): its delegate.
package com.apple.cocoa.application;

public class NSSplitView extends NSView
{
	private Object delegate;

	public void setDelegate(Object anObject)
	{
		delegate = anObject;
	}
}
