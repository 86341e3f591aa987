package com.qualatia.util.macos.macosx.macerrors;

/**
 * A Mac OS (Carbon or Security framework) call failed; the error number is its OSStatus.
 */
public class MacOSXMacErrorException extends Exception
{
	private static final long serialVersionUID = 1L;
	private int errorNum;

	public MacOSXMacErrorException(int errorNum, String message)
	{
		super(message);
		this.errorNum = errorNum;
	}

	public int getErrorNum()
	{
		return errorNum;
	}
}
