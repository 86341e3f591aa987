package com.qualatia.util;

import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauseAbort;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.rules.Rule;
import com.qualatia.util.rules.RuleMatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Walks a tree of files from its source root, children in name order. Every item that passes
 * shouldHandle() (no exclude rule matches it and, when there are include rules, one of them does)
 * goes to handleFile(); directories are entered unless an exclude rule matches them, between
 * preprocessDirectory() and postprocessDirectory(). Mount points go to handleMountPoint() and are
 * not entered. A scan given a start point skips everything before that path and resumes with it.
 */
public abstract class FSTraverser
{
	protected Logger logger;
	protected FileLike sourceRoot;
	protected Rule [] includeRules;
	protected Rule [] excludeRules;
	/**
	 * When set, an item that disappears between its directory being listed and being visited is
	 * reported; subclasses that change the tree themselves clear it.
	 */
	protected boolean shouldntChangeTooMuch = true;
	private FilePath startPath;
	
	public FSTraverser(Logger inLogger)
	{
		logger = inLogger;
	}
	
	public void setSourceRoot(FileLike newSourceRoot)
	{
		sourceRoot = newSourceRoot;
	}
	
	public void setSourceRoot(ClientFile newSourceRoot)
	{
		sourceRoot = newSourceRoot;
	}
	
	public void setIncludeRules(Rule [] newIncludeRules)
	{
		includeRules = newIncludeRules;
	}
	
	public void setExcludeRules(Rule [] newExcludeRules)
	{
		excludeRules = newExcludeRules;
	}
	
	public void addIncludeRule(Rule addRule)
	{
		includeRules = addRule(includeRules, addRule);
	}
	
	public void addExcludeRule(Rule addRule)
	{
		excludeRules = addRule(excludeRules, addRule);
	}
	
	private static Rule [] addRule(Rule [] rules, Rule addRule)
	{
		if (rules == null)
			return new Rule[]{addRule};
		Rule [] newRules = Arrays.copyOf(rules, rules.length + 1);
		newRules[rules.length] = addRule;
		return newRules;
	}
	
	/**
	 * The next scan resumes with the item at the restart path (null: from the beginning).
	 */
	public void setStartPoint(ScannerRestartInfo restartInfo)
	{
		if (restartInfo == null)
			startPath = null;
		else
			startPath = restartInfo.getPathToStartFrom();
	}
	
	protected boolean shouldHandle(FileLike checkFile)
	{
		if (matchesAny(excludeRules, checkFile))
			return false;
		return includeRules == null || includeRules.length == 0 || matchesAny(includeRules, checkFile);
	}
	
	/**
	 * Whether the directory is entered.
	 */
	protected boolean shouldHandleDirectory(FileLike checkDirectory)
	{
		return !matchesAny(excludeRules, checkDirectory);
	}
	
	private static boolean matchesAny(Rule [] rules, FileLike checkFile)
	{
		if (rules == null)
			return false;
		for (int curRuleNum = 0; curRuleNum < rules.length; curRuleNum++)
		{
			if (rules[curRuleNum].matchesRule(checkFile) == RuleMatch.kMatch)
				return true;
		}
		return false;
	}
	
	/**
	 * The flag is for scanners that queue what they find; a plain walk has no queue to wait for.
	 */
	public void scan(boolean waitForQueueReady, PauseAbort pauser) throws AbortedException, IOException
	{
		scan(pauser);
	}
	
	public void scan(PauserControlleeIF pauser) throws AbortedException, IOException
	{
		initRules(includeRules);
		initRules(excludeRules);
		if (startPath != null && startPath.equals(sourceRoot.getFilePath()))
			startPath = null;
		if (startPath == null && shouldHandle(sourceRoot))
			handleFile(sourceRoot, pauser);
		if (sourceRoot.isDirectory())
			scanDirectory(sourceRoot, pauser);
		startPath = null;
	}
	
	private static void initRules(Rule [] rules)
	{
		if (rules == null)
			return;
		for (int curRuleNum = 0; curRuleNum < rules.length; curRuleNum++)
			rules[curRuleNum].init();
	}
	
	private void scanDirectory(FileLike directory, PauserControlleeIF pauser) throws AbortedException, IOException
	{
		if (startPath == null)
			preprocessDirectory(directory, pauser);
		String [] childNames = directory.list();
		if (childNames == null)
		{
			logger.warn(new WarnLogMessage("Could not list {0}", directory.getAbsolutePath()));
			childNames = new String[0];
		}
		Arrays.sort(childNames);
		for (String curChildName:childNames)
		{
			if (pauser != null)
				pauser.checkPauseAndAbort();
			FileLike curChild = directory.getChild(curChildName);
			if (curChild == null || !exists(curChild))
			{
				if (shouldntChangeTooMuch)
					logger.warn(new WarnLogMessage("{0} disappeared during the scan", directory.getAbsolutePath()+"/"+curChildName));
				continue;
			}
			boolean onStartPath = false;
			if (startPath != null)
			{
				FilePath childPath = curChild.getFilePath();
				if (startPath.equals(childPath))
					startPath = null;	// Resume with this item
				else if (startPath.startsWith(childPath))
					onStartPath = true;	// Resume somewhere inside this directory
				else if (isBefore(childPath, startPath))
					continue;			// Done before the scan stopped
				else
					startPath = null;	// The start point is gone; go on from here
			}
			if (curChild.isMountPoint())
			{
				if (!onStartPath)
					handleMountPoint(curChild, pauser);
				continue;
			}
			if (!onStartPath && shouldHandle(curChild))
				handleFile(curChild, pauser);
			if (curChild.isDirectory() && shouldHandleDirectory(curChild))
				scanDirectory(curChild, pauser);
		}
		if (startPath == null)
			postprocessDirectory(directory, pauser);
	}
	
	/**
	 * A local file exists when it or (for a link) the link itself is there; other items come
	 * from listings and exist.
	 */
	private static boolean exists(FileLike checkFile)
	{
		if (checkFile instanceof ClientFile)
			return ((ClientFile)checkFile).exists() || java.nio.file.Files.isSymbolicLink(((ClientFile)checkFile).toPath());
		return true;
	}
	
	/**
	 * Whether the walk reaches checkPath before startPath (both in the same directory tree).
	 */
	private static boolean isBefore(FilePath checkPath, FilePath startPath)
	{
		int numComponents = Math.min(checkPath.getNumComponents(), startPath.getNumComponents());
		for (int curComponentNum = 0; curComponentNum < numComponents; curComponentNum++)
		{
			int compare = checkPath.getComponent(curComponentNum).compareTo(startPath.getComponent(curComponentNum));
			if (compare != 0)
				return compare < 0;
		}
		return checkPath.getNumComponents() < startPath.getNumComponents();
	}
	
	public abstract void preprocessDirectory(FileLike curDirectory, PauserControlleeIF pauser) throws AbortedException, IOException;
	public abstract void handleFile(FileLike curFile, PauserControlleeIF pauser) throws AbortedException, IOException;
	public abstract void postprocessDirectory(FileLike curDirectory, PauserControlleeIF pauser) throws AbortedException, IOException;
	public abstract void handleMountPoint(FileLike mountPoint, PauserControlleeIF pauser) throws AbortedException, IOException;
}
