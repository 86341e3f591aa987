/*
 * Abstract base shared by completion messages. Each constructor passes its arguments unchanged to
 * the matching superclass constructor, taking either a bundle name and key or an inline format
 * string.
 */
package com.qualatia.indelible.client.logging;

public abstract class CompletedMessage extends StatusLogMessage
{

	public CompletedMessage(String aBundleName, String aKey, Object[] inArgs)
	{
		super(aBundleName, aKey, inArgs);
	}

	public CompletedMessage(String aFormatString, Object[] inArgs)
	{
		super(aFormatString, inArgs);
	}

	public CompletedMessage(String aFormatString)
	{
		super(aFormatString);
	}

	public CompletedMessage(String aBundleName, String aKey)
	{
		super(aBundleName, aKey);
	}

}
