/*
 * Wraps a CoreFoundation string and keeps both the Java text and the native reference. One
 * constructor creates the native string from the text, and the other reads the text from an
 * existing reference. Equality and hashing use only the text.
 */
package com.qualatia.util.macos.macosx.cftypes;

public class CFString extends CFType {
	static public final int kCFStringTypeID;
	static
	{
		kCFStringTypeID = registryRoutines.CFStringGetTypeID();
	}
	String value;
	
	public CFString(String value)
	{
		cfType = kCFStringTypeID;
		this.value = value;
		typeRef = registryRoutines.CFStringCreate(value);
	}
	
	public CFString(int stringRef)
	{
		cfType = kCFStringTypeID;
		typeRef = stringRef;
		value = registryRoutines.CFStringGetValue(stringRef);
	}

	public String toString()
	{
		return value;
	}
	public int hashCode()
	{
		return value.hashCode();
	}
	public boolean equals(Object checkObject)
	{
		if (checkObject instanceof CFString)
		{
			CFString checkString = (CFString)checkObject;
			return checkString.value.equals(value);
		}
		return false;
	}
}
