/*
 * A node in a lazily loaded tree of restorable files, with every node sharing one include or
 * exclude rule. Children are built on first request from the descriptor's child list, and are
 * rebuilt on each access while the last load had failed. Selection is read from and written to the
 * shared rule by absolute path.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.util.rules.IncludeExcludeRule;

import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This is a proxy for selecting files and folders for inclusion in / exclusion from a backup set.
 */

public class FileFolderSelectorItem
{
	
	Vector children;
	/**
	 * True when the last load of children failed, so the next access loads them again.
	 */
	boolean childrenLoadFailed;
	FileFolderSelectorItem parent;
	RestoreFileDescriptor restoreFile;
	IncludeExcludeRule rule;
	public FileFolderSelectorItem(FileFolderSelectorItem parent, RestoreFileDescriptor restoreFile,
			IncludeExcludeRule rule)
	{
		this.parent = parent;
		this.restoreFile = restoreFile;
		this.rule = rule;
		children = null;
	}
	
	public String getPath()
	{
		return(restoreFile.getAbsolutePath());
	}
	
	/**
	 * Loads children if needed; an index outside the loaded list throws from Vector.get.
	 */
	public FileFolderSelectorItem getChild(int childIndex)
	{
		if (children == null || childrenLoadFailed)
			loadChildren();
		return((FileFolderSelectorItem)children.get(childIndex));
	}
	
	public boolean isSelected()
	{
		// Any nonzero match result counts as selected.
		return(rule.matchesRule(getPath()) != 0);
	}

	public void setSelected(boolean selected)
	{
		rule.includeExclude(getPath(), selected);
	}
	
	public boolean isDirectory()
	{
		return(restoreFile.isDirectory());
	}
	
	public int getNumberOfChildren()
	{
		// Children are loaded even for a plain file, but a non-directory still reports zero.
		if (children == null || childrenLoadFailed)
			loadChildren();
		if (restoreFile.isDirectory())
			return(children.size());
		else
			return(0);
	}
	
	public String getName()
	{
		return(restoreFile.getName());
	}
	
	void loadChildren()
	{
		// A fresh vector and a cleared flag come first, so a failed getChildren leaves an empty
		// list with the flag set for a retry.
		children = new Vector();
		childrenLoadFailed = false;
		RestoreFileDescriptor [] childArray;
		try {
			childArray = restoreFile.getChildren();
		
			for (int curChildNum = 0; curChildNum < childArray.length; curChildNum++)
			{
				// Each child points back to this node and shares the same rule.
				FileFolderSelectorItem curChild = new FileFolderSelectorItem(this, childArray[curChildNum], rule);
				children.add(curChild);
			}
		} catch (IOException e) {
			childrenLoadFailed = true;
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new IOExceptionLogMessage(), e);
		}
		
	}
	
}
