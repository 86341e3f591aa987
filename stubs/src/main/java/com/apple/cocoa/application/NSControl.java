// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSControl): value and enabled state; no drawing.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSCoder;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;

import java.lang.reflect.InvocationTargetException;

public class NSControl extends NSView
{
	private Object objectValue;
	private boolean enabled = true;

	public NSControl()
	{
	}

	public NSControl(NSRect frameRect)
	{
		super(frameRect);
	}

	protected NSControl(boolean allocOnly, int unused)
	{
		super(allocOnly, unused);
	}

	protected NSControl(NSCoder coder, long unused)
	{
		super(coder, unused);
	}

	public void setEnabled(boolean flag)
	{
		enabled = flag;
	}

	public String stringValue()
	{
		return objectValue == null ? "" : objectValue.toString();
	}

	public void setStringValue(String aString)
	{
		objectValue = aString;
	}

	public int intValue()
	{
		if (objectValue instanceof Number)
			return ((Number)objectValue).intValue();
		try
		{
			return Integer.parseInt(stringValue().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void setIntValue(int anInt)
	{
		objectValue = Integer.valueOf(anInt);
	}

	/**
	 * Calls a delegate or data-source method by name, as the bridge does; null when the object
	 * has no such method.
	 */
	static Object sendToDelegate(Object delegate, String name, Class<?>[] parameterTypes, Object[] args)
	{
		if (delegate == null)
			return null;
		try
		{
			return new NSSelector(name, parameterTypes).invoke(delegate, args);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
		catch (InvocationTargetException e)
		{
			throw new RuntimeException(e.getCause());
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}
}
