// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSMutableIndexSet): plain state, no rendering.
package com.apple.cocoa.foundation;

public class NSMutableIndexSet extends NSIndexSet
{
	public void addIndex(int index)
	{
		indexes.add(index);
	}

	public void removeIndex(int index)
	{
		indexes.remove(index);
	}

	public void removeAllIndexes()
	{
		indexes.clear();
	}
}
