/*
 * Serializable description of a single restore: the source, the destination, the version and
 * incremental level, how to handle files missing from the backup, whether to create a new folder,
 * and an optional temporary inventory ID. Exclude rules are kept in a Vector. The methods that
 * touch this list are synchronized, and shouldPathBeRestored uses it to decide, path by path, what
 * gets restored.
 */
package com.qualatia.indelible.server;

import com.qualatia.indelible.oid.InventoryID;
import com.qualatia.util.ClientFile;
import com.qualatia.util.rules.NameRule;
import com.qualatia.util.rules.Rule;
import com.qualatia.util.rules.RuleMatch;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class RestoreDescription implements Serializable
{
	private static final long serialVersionUID = -6695114774864332060L;
	private BackupDest restoreSource;
	private ClientFile restoreDestination;
	/**
	 * Starts empty and only grows through addExclude; getExcludes hands out copies, never this
	 * list.
	 */
	private Vector excludes;
	private Date version;
	private int incrementalLevel;
	private int deleteFilesNotInBackup;
	private boolean createNewFolder;
	
	private InventoryID tempInventoryID;
	
	/**
	 * Values for deleteFilesNotInBackup; the constructor stores whatever int it is given without
	 * checking it.
	 */
	public static final int kMoveMissingItemsToTrash	= 0x2;
	public static final int kDeleteMissingItems 		= 0x1;
	public static final int kLeaveMissingItems			= 0x0;
	

	public RestoreDescription(BackupDest inRestoreSource, ClientFile inRestoreDestination, Date inVersion, int inIncrementalLevel, int inDeleteFilesNotInBackup, boolean inCreateNewFolder, InventoryID inTempInventoryID)
	{
		this.restoreSource = inRestoreSource;
		this.restoreDestination = inRestoreDestination;
		this.excludes = new Vector();
		this.version = inVersion;
		this.incrementalLevel = inIncrementalLevel;
		this.deleteFilesNotInBackup = inDeleteFilesNotInBackup;
		createNewFolder = inCreateNewFolder;
		
		tempInventoryID = inTempInventoryID;
	}
	
	public synchronized void addExclude(Rule newExclude)
	{
		excludes.add(newExclude);
	}
	
	public synchronized Rule[] getExcludes()
	{
		// The copy reflects the rules at the time of the call; changing the returned array does
		// not change the rules.
		Rule[] returnRules = new Rule[excludes.size()];
		excludes.toArray(returnRules);
		return returnRules;
	}
	
	public BackupDest getRestoreSource()
	{
		return this.restoreSource;
	}
	
	public ClientFile getRestoreDestination()
	{
		return this.restoreDestination;
	}
	
	/**
	 * A path is restored unless some exclude's matchesRule returns kMatch. With no excludes, every path
	 * is restored.
	 */
	public synchronized boolean shouldPathBeRestored(String pathToCheck)
	{
		boolean notExcluded = true;
		
		for (int curCheckRuleNum = 0; curCheckRuleNum < excludes.size(); curCheckRuleNum++)
		{
			// Every exclude must be a NameRule here, even though addExclude accepts any Rule; any
			// other kind throws ClassCastException.
			NameRule curRule = (NameRule)excludes.elementAt(curCheckRuleNum);
			if (curRule.matchesRule(pathToCheck) == RuleMatch.kMatch)
			{
				notExcluded = false;
				// The first matching rule decides, so the rules that follow are not checked.
				break;
			}
		}
		
		return notExcluded;
	}
	
	boolean isPathChildOf(String rootPath, String pathToCheck)
	{
		// With rootPath "/a", both "/a" and "/a/b" count as children, but "/ab" does not, because
		// the character after the prefix is 'b'. With rootPath "/a/", "/a/b" passes through the
		// endsWith test.
		if (pathToCheck.startsWith(rootPath) && (pathToCheck.length() == rootPath.length() || rootPath.endsWith("/") || pathToCheck.charAt(rootPath.length()) == '/'))
			return true;
		return false;
	}

	public Date getVersion() {
		return version;
	}

	public int getIncrementalLevel() {
		return incrementalLevel;
	}

	public int getDeleteFilesNotInBackup() {
		return deleteFilesNotInBackup;
	}

	public boolean isCreateNewFolder() {
		return createNewFolder;
	}

	public InventoryID getTempInventoryID() {
		return tempInventoryID;
	}
}
