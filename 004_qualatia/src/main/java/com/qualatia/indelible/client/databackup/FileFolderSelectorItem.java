/*
 * A tree node that wraps a RestoreFileDescriptor for picking files and folders, building its child
 * nodes only on first access through loadChildren. Every child gets this node as parent and the
 * same IncludeExcludeRule, so the whole tree reads and writes one rule set. No node stores its own
 * selection: isSelected asks the rule about the path, and setSelected writes the rule for this
 * path and the opposite value for each sibling that has no entry of its own.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.util.rules.IncludeExcludeRule;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

public class FileFolderSelectorItem 
{
	private FileFolderSelectorItem parent;
	private Vector children;
	private RestoreFileDescriptor restoreFile;
	private IncludeExcludeRule rule;
	
	public FileFolderSelectorItem(FileFolderSelectorItem parent, RestoreFileDescriptor restoreFile, IncludeExcludeRule rule)
	{
		this.parent = parent;
		this.restoreFile = restoreFile;
		this.rule = rule;
		children = null;
	}
	
	public String getPath()
	{
		return restoreFile.getAbsolutePath();
	}
	
	public FileFolderSelectorItem getChild(int childIndex)
	{
		// Loads the children on first use; an index outside the loaded list makes the Vector
		// throw.
		if (children == null)
			loadChildren();
		return (FileFolderSelectorItem)children.get(childIndex);
	}
	
	public FileFolderSelectorItem getParent()
	{
		return (FileFolderSelectorItem)parent;
	}
	
	public boolean isSelected()
	{
		// Any non-zero result from the rule counts as selected.
		return rule.matchesRule(getPath()) != 0;
	}
	
	public void setSelected(boolean enabled)
	{
		rule.includeExclude(getPath(), enabled);	// If we've specifically set a rule, that's the one we want
		// Need to do the same thing with our siblings
		if (parent != null)
		{
			Enumeration siblings = parent.getChildren();
			while(siblings.hasMoreElements())
			{
				FileFolderSelectorItem curSibling = (FileFolderSelectorItem) siblings.nextElement();
				if (curSibling == this)		// Just don't do this one
					continue;
				String curSiblingPath = curSibling.getPath();
				if (!rule.nodeExists(curSiblingPath))	// Previously set exclude beats included parent
					rule.includeExclude(curSiblingPath, !enabled);
			}
		}
	}
	
	public boolean isDirectory()
	{
		return restoreFile.isDirectory();
	}
	
	public int getNumberOfChildren()
	{
		if (children == null)
			loadChildren();
		// Children are loaded even for a plain file, but only a directory reports their count; a
		// file always gives 0.
		if (restoreFile.isDirectory())
		{
			return children.size();
		}
		return 0;
	}
	
	public String getName()
	{
		return restoreFile.getName();
	}
	
	public Enumeration getChildren()
	{
		if (children == null)
			loadChildren();
		// loadChildren assigns an empty Vector before reading, so after it runs this check does
		// not find null.
		if (children == null)
			return null;
		return children.elements();
	}
	
	void loadChildren()
	{
		// Set before the read so that a failed read leaves an empty, already-loaded list that
		// later calls do not retry.
		children = new Vector();
		RestoreFileDescriptor [] childArray;
		try {
			childArray = restoreFile.getChildren();
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new IOExceptionLogMessage(), e);
			return;
		}
		for (int curChildNum = 0; curChildNum < childArray.length; curChildNum++)
		{
			FileFolderSelectorItem curChild = new FileFolderSelectorItem(this, childArray[curChildNum], rule);	
			children.add(curChild);
		}
	}
	
	public boolean childrenLoaded()
	{
		// True even when loading failed and the list is empty.
		return children != null;
	}
}
