/*
 * Exception naming the key file whose keys differ from the keys being written; the constructor
 * rejects null, and toString reports the file's absolute path.
 */
package com.qualatia.indelible.client;

import java.io.File;

public class KeysDontMatchException extends Exception
{
	private static final long serialVersionUID = -8478802030896209146L;
	File keyFile;
	
	public KeysDontMatchException(File inKeyFile)
	{
		if (inKeyFile == null)
			throw new IllegalArgumentException("Must specify key file");
		keyFile = inKeyFile;
	}
	
	public String toString()
	{
		return new StringBuffer("Keys from ").append(keyFile.getAbsolutePath()).append(
				" do not match keys which are being written").toString();
	}
}
