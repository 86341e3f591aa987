// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSNotification): plain state, no rendering.
package com.apple.cocoa.foundation;

public class NSNotification extends NSObject
{
	private String name;
	private Object object;

	public NSNotification(String name, Object object)
	{
		this.name = name;
		this.object = object;
	}

	public String name()
	{
		return name;
	}

	public Object object()
	{
		return object;
	}
}
