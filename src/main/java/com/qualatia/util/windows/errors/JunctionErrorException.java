package com.qualatia.util.windows.errors;

import java.io.IOException;

/**
 * A junction or symbolic link could not be created or its target is not valid.
 */
public class JunctionErrorException extends IOException
{
	private static final long serialVersionUID = 1L;

	public JunctionErrorException(String message)
	{
		super(message);
	}
}
