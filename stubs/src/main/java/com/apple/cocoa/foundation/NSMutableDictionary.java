// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSMutableDictionary): plain state, no rendering.
package com.apple.cocoa.foundation;

public class NSMutableDictionary extends NSDictionary
{
	public void setObjectForKey(Object anObject, Object aKey)
	{
		entries.put(aKey, anObject);
	}
}
