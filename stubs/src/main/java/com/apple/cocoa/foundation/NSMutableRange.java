// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSMutableRange): plain state, no rendering.
package com.apple.cocoa.foundation;

public class NSMutableRange extends NSRange
{
	public void setLocation(int location)
	{
		this.location = location;
	}

	public void setLength(int length)
	{
		this.length = length;
	}
}
