// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSDictionary): plain state, no rendering.
package com.apple.cocoa.foundation;

import java.util.HashMap;

public class NSDictionary extends NSObject
{
	protected HashMap<Object, Object> entries = new HashMap<Object, Object>();

	public Object objectForKey(Object aKey)
	{
		return entries.get(aKey);
	}
}
