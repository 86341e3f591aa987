// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.foundation.NSSelector): names a public method, invoked by reflection.
package com.apple.cocoa.foundation;

import java.lang.reflect.InvocationTargetException;

public class NSSelector
{
	private String name;
	private Class<?>[] parameterTypes;

	public NSSelector(String name, Class<?>[] parameterTypes)
	{
		this.name = name;
		this.parameterTypes = parameterTypes;
	}

	public Object invoke(Object target, Object[] args) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		return target.getClass().getMethod(name, parameterTypes).invoke(target, args);
	}
}
