/*
 * Info log message recording that a symbolic link was backed up, keeping the source path, the
 * destination path and the link target from its metadata as args 0, 1 and 2 for the {0}, {1} and
 * {2} slots of the pattern.
 */
package com.qualatia.indelible.client.windows.logmessages;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.InfoLogMessage;

import java.io.Serializable;

public class SymLinkBackedUp extends InfoLogMessage
{

	private static final long serialVersionUID = 7189135775233084511L;

	public SymLinkBackedUp(ClientFile sourceFile, ClientFileMetaData md, ClientFile destFile)
	{
		super("{0}  Link backed up to {1} <==> {2}", new Serializable[]{sourceFile.getAbsolutePath(), destFile.getAbsolutePath(), md.getSymlinkTarget()});
	}
	
	public SymLinkBackedUp(FilePath sourcePath, ClientFileMetaData md, ClientFile destFile)
	{
		super("{0}  Link backed up to {1} <==> {2}", new Serializable[]{sourcePath.toString(), destFile.getAbsolutePath(), md.getSymlinkTarget()});
    }
	
	public String getSourcePath()
	{
		return (String)args[0];
	}
	
	public String getDestPath()
	{
		return (String)args[1];
	}
	
	/**
	 * Returns the link target that either constructor stored at index 2.
	 */
	public String getTargetPath()
	{
		return (String)args[2];
	}
}
