// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSMutableArray): plain state, no rendering.
package com.apple.cocoa.foundation;

public class NSMutableArray extends NSArray
{
	public void addObject(Object anObject)
	{
		items.add(anObject);
	}
}
