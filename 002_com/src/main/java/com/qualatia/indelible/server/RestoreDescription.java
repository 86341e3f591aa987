/*
 * Holds one restore request: the BackupDest to read from, the ClientFile to restore into, a
 * version date, an incremental level and a growing list of exclude rules. Callers add rules with
 * addExclude, then ask shouldPathBeRestored for each path; both methods lock the instance around
 * the shared Vector.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.ClientFile;
import com.qualatia.util.rules.NameRule;
import com.qualatia.util.rules.Rule;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class RestoreDescription implements Serializable
{
	private BackupDest restoreSource;
	private ClientFile  restoreDestination;
	private Vector excludes;			// The vector of Rules describing files we want to exclude
	private Date version;
	private int incrementalLevel;
	public RestoreDescription(BackupDest inRestoreSource, ClientFile inRestoreDestination, Date inVersion, int inIncrementalLevel)
	{
		restoreSource = inRestoreSource;
		restoreDestination = inRestoreDestination;
		excludes = new Vector();
		version = inVersion;
		incrementalLevel = inIncrementalLevel;
	}
	
	public synchronized void addExclude(Rule newExclude)
	{
		excludes.add(newExclude);
	}
	
	public synchronized Rule[] getExcludes()
	{
		// The array is sized and filled under the lock, so a concurrent addExclude cannot change
		// its length.
		Rule [] returnRules = new Rule[excludes.size()];
		excludes.toArray(returnRules);
		return returnRules;
	}
	
	public BackupDest getRestoreSource()
	{
		return restoreSource;
	}
	
	public ClientFile getRestoreDestination()
	{
		return restoreDestination;
	}
	
	public synchronized boolean shouldPathBeRestored(String pathToCheck)
	{
		if (excludes.size() == 0)
			return true;
		boolean notExcluded = true;
		for (int curCheckRuleNum = 0; curCheckRuleNum < excludes.size(); curCheckRuleNum++)
		{
			// Each stored Rule is cast to NameRule, so only NameRule instances may be added; the
			// first rule whose matchesRule returns 1 excludes the path.
			NameRule curRule = (NameRule)excludes.elementAt(curCheckRuleNum);
			if (curRule.matchesRule(pathToCheck) == 1)
			{
				notExcluded = false;
				break;
			}		
		}
		return notExcluded;
	}
	
	boolean isPathChildOf(String rootPath, String pathToCheck)
	{
		// Root "/a" accepts "/a" and "/a/b" but rejects "/ab"; a root ending in "/" accepts any
		// path with that prefix.
		if (pathToCheck.startsWith(rootPath) && (pathToCheck.length() == rootPath.length() || rootPath.endsWith("/") || pathToCheck.charAt(rootPath.length()) == '/'))
			return true;
		return false;
	}
	
	public Date getVersion()
	{
		return version;
	}
	
	public int getIncrementalLevel()
	{
		return incrementalLevel;
	}

}
