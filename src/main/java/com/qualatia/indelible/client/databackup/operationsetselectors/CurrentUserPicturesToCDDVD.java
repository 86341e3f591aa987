/*
 * Proposes a CD/DVD backup of the Pictures folder inside the current user's home. It is named from
 * the user's long name and passed to createPredefinedCDDVDSetsForDirectory with no exclude rules.
 * Each lookup has its own catch: an unknown user and a failed ClientFile lookup are each logged
 * and return an empty array.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.client.logging.exceptionmsgs.UserNotFoundLogMessage;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class CurrentUserPicturesToCDDVD extends CDDVDSelectorBase
{
    /**
     * Formatted with one argument, the user's long name.
     */
    private MessageFormat nameFormatter = new MessageFormat(Messages.getString("CurrentUserPicturesToCDVD.description"));
    public CurrentUserPicturesToCDDVD()
    {
        
    }
    
    public PredefinedOperationSetInfo[] selectOperationSets()
    {
        String userName = System.getProperty("com.qualatia.indelible.databackup.executingUser");
        if (userName == null)
            userName = System.getProperty("user.name");
        String longName;
        FilePath usersPictureDirName;
        try
        {
            User curUser = SystemInfo.getSystemInfo().getUserInfoForName(userName);
            longName = curUser.getLongName();
            // The Pictures folder is addressed as a direct child of the home directory, for
            // example /home/u/Pictures for home /home/u.
            usersPictureDirName = FilePath.getFilePath(curUser.getHomeDirectory()).getChild("Pictures");
        } catch (UserNotFoundException e)
        {
            // An unknown user yields an empty array and is logged.
            Logger.getLogger(getClass()).error(new UserNotFoundLogMessage(), e);
            return new PredefinedOperationSetInfo[0];
        }
        ClientFile usersPicturesDir;
        try
        {
            usersPicturesDir = SystemInfo.getSystemInfo().getClientFileForPath(usersPictureDirName);
        } catch (IOException e)
        {
            // The message fills its placeholder with the user's long name, but the IOException
            // itself is not passed to the logger.
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not find Pictures directory for user {0}", new Serializable [] {longName}));
            return new PredefinedOperationSetInfo[0];
        }
        String name = nameFormatter.format(new Object [] {longName});
        // Passing null for the exclude rules makes the base class skip its exclude loop.
        return createPredefinedCDDVDSetsForDirectory(usersPicturesDir, name, null);
    }
}
