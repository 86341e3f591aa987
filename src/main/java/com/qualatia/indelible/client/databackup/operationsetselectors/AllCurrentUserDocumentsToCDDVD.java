/*
 * Proposes a CD/DVD backup of the current user's home directory without its Applications and
 * Library subfolders. The user is resolved from the executingUser property or user.name through
 * the SystemInfo singleton, since this class has no inherited systemInfo field. The home
 * directory, a name built from the long name and the exclude RuleSet are then handed to
 * createPredefinedCDDVDSetsForDirectory. An unknown user or an IOException is logged and gives an
 * empty array.
 */
package com.qualatia.indelible.client.databackup.operationsetselectors;

import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.UserNotFoundLogMessage;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.rules.RuleSet;
import com.qualatia.util.rules.SubDirectoryOfRule;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class AllCurrentUserDocumentsToCDDVD extends CDDVDSelectorBase
{
    /**
     * Formatted with a single argument, the user's long name; unlike the drive-based selectors, no
     * destination name is passed.
     */
    private MessageFormat nameFormatter = new MessageFormat(Messages.getString("AllCurrentUserDocumentsToCDDVD.description"));
    public AllCurrentUserDocumentsToCDDVD()
    {
        
    }
    
    public PredefinedOperationSetInfo[] selectOperationSets()
    {
        String	    longName;
        String      usersDirName;
        try
        {
            String userName = System.getProperty("com.qualatia.indelible.databackup.executingUser");
            if (userName == null)
                userName = System.getProperty("user.name");
            try
            {
                User curUser = SystemInfo.getSystemInfo().getUserInfoForName(userName);
                longName = curUser.getLongName();
                usersDirName = curUser.getHomeDirectory().getAbsolutePath();
            } catch (UserNotFoundException e)
            {
                // An unknown user yields an empty array and is logged.
                Logger.getLogger(getClass()).error(new UserNotFoundLogMessage(), e);
                return new PredefinedOperationSetInfo[0];
            }
            // The home path serves as both arguments of getClientFile. An IOException from this
            // lookup lands in the outer catch and ends with an empty array.
            ClientFile usersDir = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(usersDirName).getClientFile(usersDirName, usersDirName);
            String name = nameFormatter.format(new Object [] {longName});
            // The exclude RuleSet is wrapped in a one-element array, which the base class adds as
            // a single exclude rule.
            return createPredefinedCDDVDSetsForDirectory(usersDir, name, new RuleSet [] {getDocumentsExcludeRules(usersDir)});
        } catch (IOException e)
        {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error(new IOExceptionLogMessage(), e);
        }
        return new PredefinedOperationSetInfo[0];
    }


	/**
	 * These are the same two home-relative exclusions as the drive-based documents selector, but
	 * the set's name comes from this class's own message key.
	 */
	public RuleSet getDocumentsExcludeRules(File userDir)
	{
		String [] excludeDirs = new String [] {"Applications",	"Library"};
		RuleSet returnSet = new RuleSet();
		returnSet.setName(Messages.getString("AllCurrentUserDocumentsToCDDVD.ruleSetName"));
		for (int curRuleNum = 0; curRuleNum < excludeDirs.length; curRuleNum++)
		{
			SubDirectoryOfRule curRule = new SubDirectoryOfRule(new File(userDir, excludeDirs[curRuleNum]), true);
			returnSet.addRule(curRule);
		}
		return returnSet;
	}
}
