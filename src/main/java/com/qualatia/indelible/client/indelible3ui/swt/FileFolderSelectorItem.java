/*
 * Wraps one restore-item node as a checkable row in an SWT tree and keeps its check box in step
 * with the include/exclude rules held by a DestinationDetailModel. Child wrappers are created only
 * when getChild asks for them and are cached by name, so the wrapper tree grows only as far as it
 * is browsed. Selection is never stored here: isSelected asks the model whether a rule matches the
 * item's source and path, and update copies that answer to the check box and then into every
 * cached child. setSelected writes a rule to the model and may write opposite rules for siblings.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.DestinationDetailModel;
import com.qualatia.indelible.client.indelible3ui.FileFolderSelectorItemIF;
import com.qualatia.indelible.client.indelible3ui.RestoreItemInfo;
import com.qualatia.indelible.client.indelible3ui.RestoreItemRoot;
import com.qualatia.util.FilePath;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.rules.RuleMatch;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Keeps track of the information for the select include/exclude tree
 *
 */
public class FileFolderSelectorItem implements FileFolderSelectorItemIF
{
	/**
	 * Owning wrapper, or null for the topmost item; setSelected uses it to reach sibling wrappers.
	 */
	private FileFolderSelectorItem parent;
	/**
	 * SWT row this wrapper drives; the constructor skips setting the check box when it is null.
	 */
	private TreeItem treeItem;
	private RestoreItemInfo restoreItem;
	private DestinationDetailModel model;
	/**
	 * Child wrappers keyed by child name, filled only by getChild, so getChildren and update see
	 * only children created there.
	 */
	private HashMap<String, FileFolderSelectorItem>children;
	
	/**
	 * Sets the check box from the model at creation so a new row already shows any existing rule;
	 * an IOException during the lookup is logged and the box keeps its default state.
	 */
	public FileFolderSelectorItem(FileFolderSelectorItem parent, TreeItem treeItem, RestoreItemInfo restoreItem, DestinationDetailModel model)
	{
		children = new HashMap<String, FileFolderSelectorItem>();
		this.parent = parent;
		this.treeItem = treeItem;
		this.restoreItem = restoreItem;
		this.model = model;
		try
        {
	        if (treeItem != null)
	        	treeItem.setChecked(model.matchesRule(restoreItem.getSource(), restoreItem.getPath()) != RuleMatch.kNoMatch);
        } catch (IOException e)
        {
        	Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
        }
	}

	public FilePath getPath() throws IOException
    {
	    return restoreItem.getPath();
    }
	
	/**
	 * Any result other than kNoMatch counts as selected; a failed lookup is logged and reported as
	 * not selected.
	 */
	public boolean isSelected()
	{
		try
        {
	        return model.matchesRule(restoreItem.getSource(), getPath()) != RuleMatch.kNoMatch;
        } catch (IOException e)
        {
        	Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
	        return false;
        }
	}
	
	public Iterator<FileFolderSelectorItem> getChildren()
	{
		return children.values().iterator();
	}
	
	/**
	 * Refreshes this row and then each cached descendant, depth first, from the model's current
	 * rules.
	 */
	public void update()
	{
		boolean selected = isSelected();
		try
        {
	        System.out.println("Updating "+restoreItem.getPath()+" selected = "+selected);
        } catch (IOException e)
        {
        	Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
        }
		treeItem.setChecked(selected);
		for (FileFolderSelectorItem curChild:children.values())
			curChild.update();
	}
	
	/**
	 * Records an include or exclude rule for this item, then gives the opposite rule to each
	 * sibling the model has no node for, unless the parent is the root. For example, checking one
	 * of three cached children includes it and excludes the other two when neither has its own
	 * node. Only siblings already cached in the parent's map are visited.
	 */
	public void setSelected(boolean selected)
	{
		try
        {
			model.includeExclude(restoreItem.getSource(), getPath(), selected);
			// Siblings directly under a RestoreItemRoot get no rule changes.
			if (parent != null && !(parent.getRestoreItem() instanceof RestoreItemRoot))
			{
				// Set the criteria for the siblings to the opposite
				Iterator<FileFolderSelectorItem> siblings = parent.getChildren();
				while(siblings.hasNext())
				{
					FileFolderSelectorItem curSibling = siblings.next();
					// Identity comparison, so only this wrapper is skipped.
					if (curSibling == this)
						continue;
					FilePath curSiblingPath = curSibling.getPath();
					if (!model.nodeExists(restoreItem.getSource(), curSiblingPath))
					{
						/*
						 * If the children don't exist in the tree, explicitly exclude or include them.
						 * If the children do exist in the tree, then their parent's selection state has
						 * no effect since they have their own rules
						 */
						model.includeExclude(restoreItem.getSource(), curSiblingPath, !selected);
						curSibling.update();
					}
				}
			}
        } catch (IOException e)
        {
        	Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
        	// Bring the check box back in line with what the model actually holds
        	if (treeItem != null)
        		treeItem.setChecked(isSelected());
        }
	}
	
	public String[] list() throws RemoteException, IOException
	{
		return restoreItem.list();
	}
	public int getNumChildren() throws RemoteException, IOException
	{
		return restoreItem.getNumChildren();
	}
	/**
	 * Returns the cached wrapper for childName, or builds one bound to the given TreeItem and
	 * caches it. If the restore item has no such child it returns null and caches nothing. The
	 * treeItem argument is used only on first creation; a later call with another TreeItem gets
	 * the existing wrapper unchanged.
	 */
	public FileFolderSelectorItem getChild(TreeItem treeItem, String childName) throws IOException
	{
		FileFolderSelectorItem returnItem = children.get(childName);
		if (returnItem == null)
		{
			RestoreItemInfo childRestoreItem = restoreItem.getChild(childName);
			if (childRestoreItem != null)
			{
				returnItem = new FileFolderSelectorItem(this, treeItem, childRestoreItem, model);
				children.put(childName, returnItem);
			}
		}
		return returnItem;
	}
	public boolean isDirectory() throws IOException
	{
		return restoreItem.isDirectory();
	}

	public RestoreItemInfo getRestoreItem()
    {
	    return restoreItem;
    }
}
