package com.qualatia.util.exceptions;

import java.io.IOException;

/**
 * Thrown when the process lacks the rights to read or write the file at the given path.
 */
public class InsufficientSecurityRights extends IOException
{
	public InsufficientSecurityRights(String path)
	{
		super(path);
	}
}
