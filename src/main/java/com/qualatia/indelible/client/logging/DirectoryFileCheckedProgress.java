/*
 * Progress message for checking one file of a directory. The directory path, file name, file
 * number and total count sit in slots 0 to 3 and are formatted with the localized
 * CheckingFileOfDirectoryMsg string.
 */
package com.qualatia.indelible.client.logging;

import com.qualatia.util.logging.StatusLogMessage;

import java.io.Serializable;

public class DirectoryFileCheckedProgress extends StatusLogMessage
{
	private static final long serialVersionUID = 2324319819928622024L;

	public DirectoryFileCheckedProgress(String directory, String file, int fileNum, int totalNumFiles)
	{
		// The file number and total are boxed as Integer, which is why their getters cast to
		// Integer.
		super(Messages.getString("DirectoryFileCheckedProgress.CheckingFileOfDirectoryMsg"),  //$NON-NLS-1$
				new Serializable[]{directory, file, new Integer(fileNum), new Integer(totalNumFiles)});
		
	}
	
	public String getDirectoryPath()
	{
		return (String)args[0];
	}

	public String getFileName()
	{
		return (String)args[1];
	}

	public int getFileNumber()
	{
		return ((Integer)args[2]).intValue();
	}
	
	public int getTotalNumberOfFiles()
	{
		return ((Integer)args[3]).intValue();
	}

}
