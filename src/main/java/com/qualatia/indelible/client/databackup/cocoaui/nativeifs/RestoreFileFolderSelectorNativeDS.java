/*
 * Serves a tree of FileFolderSelectorItem nodes as an outline-view data source. In the child,
 * expandable and count queries, null stands for the level above the root: that level is always
 * expandable and has exactly one child, the root.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.FileFolderSelectorItem;

public class RestoreFileFolderSelectorNativeDS extends CocoaNativeObjectBase
{
	FileFolderSelectorItem root;
	
	public RestoreFileFolderSelectorNativeDS(FileFolderSelectorItem root)
	{
		this.root = root;
		init();
	}
	
	public native void init();
	
	public FileFolderSelectorItem outlineViewChildOfItem(int index, FileFolderSelectorItem curItem)
	{
		// A null parent returns root whatever the index, matching the count of 1 reported for null
		// below.
		if (curItem == null)
			return root;
		return curItem.getChild(index);
	}
	
    public boolean outlineViewIsItemExpandable(FileFolderSelectorItem item)
    {
    	if (item == null)
    		return true;
    	return item.isDirectory();
    }
    
    public int outlineViewNumberOfChildrenOfItem(FileFolderSelectorItem item)
    {
    	if (item == null)
    		return 1;
    	return item.getNumberOfChildren();
    }
    
    public String getNameForItem(FileFolderSelectorItem item)
    {
    	// Here null is read as the root itself, unlike the child and count methods, where null
    	// means the level above it.
    	if (item == null)
    		item = root;
    	return item.getName();
    }
    
    public boolean isItemSelected(FileFolderSelectorItem item)
    {
    	if (item == null)
    		item = root;
    	if (item.isSelected())
    		return true;
    	return false;
    }
    
    public void selectItem(FileFolderSelectorItem item, boolean select)
    {
    	if (item == null)
    		item = root;
    	item.setSelected(select);
    }
}
