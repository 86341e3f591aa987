package com.qualatia.util;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;

/**
 * Reads one named fork of a file.
 */
public abstract class ForkInputStream extends FilterInputStream
{
	public ForkInputStream(ClientFile file, String forkName) throws FileNotFoundException
	{
		super(file.getForkInputStream(forkName));
	}
}
