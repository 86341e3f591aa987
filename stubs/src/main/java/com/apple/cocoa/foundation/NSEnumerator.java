// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSEnumerator): plain state, no rendering.
package com.apple.cocoa.foundation;

import java.util.Enumeration;
import java.util.Iterator;

public class NSEnumerator implements Enumeration<Object>
{
	private Iterator<?> iterator;

	public NSEnumerator(Iterator<?> iterator)
	{
		this.iterator = iterator;
	}

	public boolean hasMoreElements()
	{
		return iterator.hasNext();
	}

	public Object nextElement()
	{
		return iterator.next();
	}
}
