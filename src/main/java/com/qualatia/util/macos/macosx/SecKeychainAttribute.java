package com.qualatia.util.macos.macosx;

/**
 * Mirror of a Security framework SecKeychainAttribute: an attribute tag and its value.
 */
public class SecKeychainAttribute
{
	public int tag;
	public String value;

	public SecKeychainAttribute(int tag, String value)
	{
		this.tag = tag;
		this.value = value;
	}
}
