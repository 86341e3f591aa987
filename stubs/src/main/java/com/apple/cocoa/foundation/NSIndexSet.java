// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSIndexSet): plain state, no rendering.
package com.apple.cocoa.foundation;

import java.util.TreeSet;

public class NSIndexSet extends NSObject
{
	public static final int NotFound = Integer.MAX_VALUE;
	protected TreeSet<Integer> indexes = new TreeSet<Integer>();

	public NSIndexSet()
	{
	}

	public NSIndexSet(int index)
	{
		indexes.add(index);
	}

	public int count()
	{
		return indexes.size();
	}

	public int firstIndex()
	{
		return indexes.isEmpty() ? NotFound : indexes.first();
	}

	public int indexGreaterThanIndex(int index)
	{
		Integer next = indexes.higher(index);
		return next == null ? NotFound : next;
	}
}
