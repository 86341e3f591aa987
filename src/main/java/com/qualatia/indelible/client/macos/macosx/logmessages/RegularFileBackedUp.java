/*
 * Builds an informational log entry saying a regular file was backed up, passing the source and
 * destination absolute paths as message arguments; the getters read them back by position.
 */
package com.qualatia.indelible.client.macos.macosx.logmessages;

import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.InfoLogMessage;

import java.io.Serializable;

public class RegularFileBackedUp extends InfoLogMessage
{
    private static final long serialVersionUID = 7189135775233084511L;

    public RegularFileBackedUp (ClientFile sourceFile, ClientFile destFile)
    {
        super ("com.qualatia.indelible.client.macos.macosx.logMessages", "MacOSXLocalFSBackupServer.10",
                        new Serializable[]{sourceFile.getAbsolutePath(), destFile.getAbsolutePath()});
        
    }
    
    /**
     * Index 0 must match where the constructor puts the source path; the casts rely on the stored
     * paths being Strings.
     */
    public String getSourcePath()
    {
        return (String)args[0];
    }
    
    public String getDestPath()
    {
        return (String) args[1];
    }
}
