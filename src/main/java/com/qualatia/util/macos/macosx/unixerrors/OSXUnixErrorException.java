package com.qualatia.util.macos.macosx.unixerrors;

import java.io.IOException;

/**
 * A Darwin system call failed; the error number is the call's errno.
 */
public class OSXUnixErrorException extends IOException
{
	private static final long serialVersionUID = 1L;
	private int errorNum;

	public OSXUnixErrorException(int errorNum, String message)
	{
		super(message);
		this.errorNum = errorNum;
	}

	public int getErrorNum()
	{
		return errorNum;
	}
}
