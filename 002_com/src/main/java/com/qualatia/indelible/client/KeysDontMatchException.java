/*
 * Checked exception that names the key file whose keys differ from the keys being written; the
 * file is required and is shown by toString.
 */
package com.qualatia.indelible.client;

import java.io.File;

public class KeysDontMatchException extends Exception {
	File keyFile;

	public KeysDontMatchException(File inKeyFile) 
	{
		super();
		if (inKeyFile == null)
			throw new IllegalArgumentException("Must specify key file");
		keyFile = inKeyFile;
	}
	
	public String toString()
	{
		return "Keys from "+keyFile.getAbsolutePath()+" do not match keys which are being written";
	}

}
