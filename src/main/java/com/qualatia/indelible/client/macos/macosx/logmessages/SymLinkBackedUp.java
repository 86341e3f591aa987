/*
 * Builds an informational log entry saying a symbolic link was backed up, with the link's path,
 * the target read from its metadata, and the destination path as message arguments. The getters
 * read these back by position.
 */
package com.qualatia.indelible.client.macos.macosx.logmessages;

import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.macos.macosx.MacOSXFileMetaData;

import java.io.Serializable;

public class SymLinkBackedUp extends InfoLogMessage
{
    private static final long serialVersionUID = 7189135775233084511L;

    public SymLinkBackedUp (ClientFile sourceFile, MacOSXFileMetaData sourceMD, ClientFile destFile)
    {
        super ("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.9",
                        new Serializable[]{sourceFile.getAbsolutePath(), sourceMD.getSymlinkTarget(), destFile.getAbsolutePath()});
        
    }
    
    public String getSourcePath()
    {
        return (String)args[0];
    }
    
    public String getTargetPath()
    {
        return (String)args[1];
    }
    
    /**
     * The link target sits between source and destination, so the destination is at index 2 here,
     * not 1 as in the regular-file message.
     */
    public String getDestPath()
    {
        return (String)args[2];
    }
}
