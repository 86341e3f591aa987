// Stand-in for Apple's Cocoa-Java bridge (com.apple.cocoa.application.NSPasteboard): data by type.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSObject;

import java.util.HashMap;

/**
 * Nothing here fills contents, so every lookup returns null, unlike a Cocoa pasteboard holding
 * data.
 */
public class NSPasteboard extends NSObject
{
	public static final String FilenamesPboardType = "NSFilenamesPboardType";
	private HashMap<String, Object> contents = new HashMap<String, Object>();

	public String availableTypeFromArray(NSArray types)
	{
		for (int curIndex = 0; curIndex < types.count(); curIndex++)
		{
			if (contents.containsKey(types.objectAtIndex(curIndex)))
				return (String)types.objectAtIndex(curIndex);
		}
		return null;
	}

	public Object propertyListForType(String dataType)
	{
		return contents.get(dataType);
	}

	public String stringForType(String dataType)
	{
		Object value = contents.get(dataType);
		return value == null ? null : value.toString();
	}
}
