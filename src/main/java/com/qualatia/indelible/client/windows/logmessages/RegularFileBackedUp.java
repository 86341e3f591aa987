/*
 * Info log message recording that one regular file was backed up, keeping the source and
 * destination paths as Strings in the inherited args array.
 */
package com.qualatia.indelible.client.windows.logmessages;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.InfoLogMessage;

import java.io.Serializable;

public class RegularFileBackedUp extends InfoLogMessage
{

	private static final long serialVersionUID = 7189135775233084511L;

	public RegularFileBackedUp(ClientFile sourceFile, ClientFile destFile)
	{
		super("{0}  backed up to {1}", new Serializable[]{sourceFile.getAbsolutePath(), destFile.getAbsolutePath()});
	}
	
	public RegularFileBackedUp(FilePath sourcePath, ClientFile destFile)
	{
		super("{0}  backed up to {1}", new Serializable[]{sourcePath.toString(), destFile.getAbsolutePath()});
    }
	
	/**
	 * Index 0 is the source and index 1 the destination, matching {0} and {1} in the pattern; both
	 * constructors store Strings there, so the casts hold.
	 */
	public String getSourcePath()
	{
		return (String)args[0];
	}
	
	public String getDestPath()
	{
		return (String)args[1];
	}
}
