/*
 * Wraps one RestoreFileDescriptor as a node in a selectable file tree and loads its children
 * lazily on first access. Every node in a tree shares the same IncludeExcludeRule, which
 * loadChildren passes down. Selection is read from and written to that rule by path rather than
 * stored in the node. A failed child listing is logged and retried on the next access.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.RestoreFileDescriptor;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.util.rules.IncludeExcludeRule;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class FileFolderSelectorItem 
{
    private FileFolderSelectorItem parent;
	private Vector children;
	private boolean childrenLoadFailed;
	private RestoreFileDescriptor restoreFile;
	private IncludeExcludeRule	rule;
	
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
		if (children == null || childrenLoadFailed)
			loadChildren();
		// Vector.get throws if childIndex is outside the range of the loaded children.
		return (FileFolderSelectorItem)children.get(childIndex);
	}
	
	public FileFolderSelectorItem getParent()
	{
	    return parent;
	}
	
	public boolean isSelected()
	{
		// Any non-zero match result from the rule counts as selected.
		return rule.matchesRule(getPath()) != 0;
	}
	
	public void setSelected(boolean selected)
	{
		rule.includeExclude(getPath(), selected);
		// Siblings that have no rule node of their own get the opposite setting
		
		if (parent != null)
		{
		    // This loads the parent's children if they have not been listed yet.
		    Enumeration siblings = parent.getChildren();
		    while (siblings.hasMoreElements())
		    {
		        FileFolderSelectorItem curSibling = (FileFolderSelectorItem)siblings.nextElement();
		        // This node is skipped so that it keeps the setting just written for it.
		        if (curSibling == this)
		            continue;
		        String curSiblingPath = curSibling.getPath();
		        if (!rule.nodeExists(curSiblingPath))
		        {
		            rule.includeExclude(curSiblingPath, !selected);
		        }
		    }
		}
	}
	
	/** Returns true if the node is a directory
	 * 
	 * @return
	 */
	public boolean isDirectory()
	{
	    return restoreFile.isDirectory();
	}
	/** Returns the number of children for display purposes
	 * 
	 * @return
	 */
	public int getNumberOfChildren()
	{
		if (children == null || childrenLoadFailed)
			loadChildren();
		// Children are listed even for a file, but a file reports zero.
		if (restoreFile.isDirectory() == true)
		    return children.size();
		return 0;
	}
	
	public String getName()
	{
		return restoreFile.getName();
	}
	
	public Enumeration getChildren()
	{
		if (children == null || childrenLoadFailed)
			loadChildren();
		if (children == null)
			return null;
		return children.elements();
	}
	
	public Iterator iterator()
	{
		if (children == null || childrenLoadFailed)
			loadChildren();
		if (children == null)
			return null;
		return children.iterator();
	}
	
	void loadChildren()
	{
		// Set before listing, so a failed listing leaves an empty list. The listing is retried
		// on the next access.
		children = new Vector();
		childrenLoadFailed = false;
		RestoreFileDescriptor[] childArray;
		try 
		{
			childArray = restoreFile.getChildren();
		    for(int curChildNum = 0; curChildNum < childArray.length; curChildNum++)
			{
				FileFolderSelectorItem curChild = new FileFolderSelectorItem(this, childArray[curChildNum], rule);
				children.add(curChild);
			}				
		} 
		catch (IOException e) 
		{
			// This flag makes the next getChild, getChildren, iterator or getNumberOfChildren call
			// list the children again.
			childrenLoadFailed = true;
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new IOExceptionLogMessage(), e);
		}
	}
	
	public boolean childrenLoaded()
	{
		// Returns true after any load attempt, including a failed one that left an empty list.
		return children != null ? true : false;
	}
}
