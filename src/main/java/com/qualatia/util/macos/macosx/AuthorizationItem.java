package com.qualatia.util.macos.macosx;

/**
 * Mirror of a Security framework AuthorizationItem: a right's name, its value and flags.
 */
public class AuthorizationItem
{
	public String name;
	public byte [] value;
	public int flags;

	public AuthorizationItem(String name, byte [] value, int flags)
	{
		this.name = name;
		this.value = value;
		this.flags = flags;
	}
}
