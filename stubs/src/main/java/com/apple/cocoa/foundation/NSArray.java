// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSArray): plain state, no rendering.
package com.apple.cocoa.foundation;

import java.util.ArrayList;

public class NSArray extends NSObject
{
	protected ArrayList<Object> items = new ArrayList<Object>();

	public NSArray()
	{
	}

	public NSArray(Object anObject)
	{
		items.add(anObject);
	}

	public NSArray(Object[] objects)
	{
		for (Object curObject : objects)
			items.add(curObject);
	}

	public int count()
	{
		return items.size();
	}

	public Object objectAtIndex(int index)
	{
		return items.get(index);
	}

	public Object lastObject()
	{
		return items.isEmpty() ? null : items.get(items.size() - 1);
	}

	public void getObjects(Object[] objects)
	{
		for (int curIndex = 0; curIndex < items.size() && curIndex < objects.length; curIndex++)
			objects[curIndex] = items.get(curIndex);
	}
}
