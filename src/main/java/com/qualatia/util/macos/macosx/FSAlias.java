package com.qualatia.util.macos.macosx;

/**
 * The bytes of a Mac OS alias record. It is the same thing as the alias the Windows classes keep,
 * whose hex-string form it shares.
 */
public class FSAlias extends com.qualatia.util.windows.FSAlias
{
	static final long serialVersionUID = 1L;

	public FSAlias()
	{
	}

	public FSAlias(String aliasHexString)
	{
		super(aliasHexString);
	}
}
