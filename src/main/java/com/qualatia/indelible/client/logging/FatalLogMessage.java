/*
 * Subtype of the util FatalLogMessage in this package that only forwards each constructor to its
 * superclass.
 */
package com.qualatia.indelible.client.logging;

public class FatalLogMessage extends com.qualatia.util.logging.FatalLogMessage
{

	public FatalLogMessage(String aBundleName, String aKey, Object[] inArgs)
	{
		super(aBundleName, aKey, inArgs);
	}

	public FatalLogMessage(String aFormatString, Object[] inArgs)
	{
		super(aFormatString, inArgs);
	}

	public FatalLogMessage(String aFormatString)
	{
		super(aFormatString);
	}

	/**
	 * Passes an explicit null argument array to the three-argument superclass constructor.
	 */
	public FatalLogMessage(String aBundleName, String aKey)
	{
		super(aBundleName, aKey, null);
	}

}
