package com.qualatia.indelible.client.indelible3ui.swt.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.internal.cocoa.NSString;
import org.eclipse.swt.internal.cocoa.OS;
import org.eclipse.swt.internal.cocoa.id;

/**
 * Sends Cocoa messages that SWT's Cocoa classes have no wrapper for.  Object ids and pointers go
 * as SWT's Cocoa classes declare them (long); a method is found by its name and its arguments'
 * types, a boxed number standing for its primitive.
 */
public class CocoaUtil
{
	public static long registerName(String selectorName)
	{
		return OS.sel_registerName(selectorName);
	}

	public static Object[] makeArgs(Object... args)
	{
		return args;
	}

	public static Object getID(id cocoaObject)
	{
		return cocoaObject.id;
	}

	public static Object wrapPointer(long pointer)
	{
		return pointer;
	}

	public static long convertToLong(Object number)
	{
		return ((Number)number).longValue();
	}

	public static NSString new_NSString(long nsStringID)
	{
		return new NSString(nsStringID);
	}

	/**
	 * Calls the static method methodName of methodClass
	 */
	public static Object invokeMethod(Class<?> methodClass, String methodName, Object[] args) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		return invokeMethod(methodClass, null, methodName, args);
	}

	public static Object invokeMethod(Class<?> methodClass, Object target, String methodName, Object[] args) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		Class<?>[] argTypes = new Class<?>[args.length];
		for (int curArgNum = 0; curArgNum < args.length; curArgNum++)
		{
			if (args[curArgNum] instanceof Long)
				argTypes[curArgNum] = long.class;
			else if (args[curArgNum] instanceof Integer)
				argTypes[curArgNum] = int.class;
			else if (args[curArgNum] instanceof Boolean)
				argTypes[curArgNum] = boolean.class;
			else
				argTypes[curArgNum] = args[curArgNum].getClass();
		}
		Method method = methodClass.getMethod(methodName, argTypes);
		return method.invoke(target, args);
	}
}
