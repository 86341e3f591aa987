/*
 * Shows a vertical column of toggle items, one per VersionInfo, and treats one index as the
 * selection. setVersions disposes the old items, builds new ones and clamps selectedIndex. A click
 * on an item reaches buttonPressed, which reselects by matching the event source and then fires a
 * Selection event from this composite. setSelection changes the selection without firing that
 * event. versions and versionButtons are rebuilt together and keep the same length.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.VersionInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

public class VersionsList extends Composite 
{
    private boolean showVersionInfo = true;
    private VersionInfo[] versions;
    private VersionsListItem [] versionButtons = new VersionsListItem[0];
    /**
     * Index into both versions and versionButtons. It starts at 0 and is reset to 0 when a
     * replacement list is too short to hold it.
     */
    private int selectedIndex;

    public VersionsList(Composite parent, int style) 
    {
        super(parent, style);
	    RowLayout buttonListLayout = new RowLayout(SWT.VERTICAL);
	    setLayout(buttonListLayout);
    }

    public void setShowVersionInfo(boolean showVersionInfo)
    {
    	this.showVersionInfo = showVersionInfo;
    }
    
	/**
	 * SWT's Composite.checkSubclass rejects subclasses declared outside SWT, so the empty override
	 * lets this class extend Composite.
	 */
	@Override
	protected void checkSubclass() {
	}
	
    public void addSelectionListener (SelectionListener listener) 
    {
        addListener (SWT.Selection, new TypedListener (listener));
    }

	public void setVersions(VersionInfo[] versions) 
	{
		// Sorts the caller's own array in place into the reverse of VersionInfo's natural order,
		// so the caller sees the new order too; the stored copy is taken after sorting.
		if (versions != null)
			Arrays.sort(versions, Collections.reverseOrder());
		for(VersionsListItem removeButton:versionButtons)
		{
			removeButton.dispose();
		}
		if (versions != null)
		{
			versionButtons = new VersionsListItem[versions.length];
			this.versions = Arrays.copyOf(versions, versions.length);
			int curButtonNum = 0;
	    	for(int curVersionNum = 0; curVersionNum < versions.length; curVersionNum++)
	    	{
	    	    VersionsListItem curButton = new VersionsListItem(this, SWT.TOGGLE);
	    	    versionButtons[curButtonNum] = curButton;
	    		VersionInfo curVersion = versions[curVersionNum];
	    		// The position passed in picks the item's alternating background shade.
	    		curButton.setVersionInfo(curVersion, curButtonNum, showVersionInfo);
	    		// Versions marked not present stay in the list but ignore clicks.
	    		if (curVersion.getVersionStatus() == VersionInfo.VersionStatus.kNotPresentInVersion)
	    			curButton.setEnabled(false);
	    		else
	    			curButton.setEnabled(true);
	    		curButton.addSelectionListener(new SelectionAdapter() 
	    	    {
	    	    	@Override
	    	    	public void widgetSelected(SelectionEvent e) 
	    	    	{
	    	    		buttonPressed(e);
	    	    	}
	    	    });
	    		curButtonNum++;
	    	}
		}
		else
		{
			versionButtons = new VersionsListItem[0];
		}
		// Only the index survives a rebuild: index 3 with a new list of two becomes 0. The new
		// items all start unselected until setSelection is called.
		if (selectedIndex >= versionButtons.length)
			selectedIndex = 0;
		layout();
		pack();
		
	}

	
	public void setSelection(int selectedIndex)
	{
		// Out-of-range indexes, including any index on an empty list, leave the selection as it
		// was.
		if (selectedIndex < 0 || selectedIndex >= versionButtons.length)
			return;
		
		this.selectedIndex = selectedIndex;
		for(int checkButtonNum = 0; checkButtonNum < versions.length;checkButtonNum++)
		{
			boolean selected = false;
			if (checkButtonNum == selectedIndex)
				selected = true;
			versionButtons[checkButtonNum].setSelection(selected);
		}
	}
	
	public int getSelectionIndex()
	{
		return selectedIndex;
	}
	
	public Date getSelectedVersion()
	{
		return versions[selectedIndex].getVersionDate();
	}
	
	public void buttonPressed(SelectionEvent e)
	{
		for(int checkButtonNum = 0; checkButtonNum < versions.length;checkButtonNum++)
		{
			// The item has already toggled itself, so a click on the selected item turns it off;
			// this loop sets it back on, and the clicked item ends up selected either way.
			if (versionButtons[checkButtonNum] == e.getSource())
			{
				selectedIndex = checkButtonNum;
				versionButtons[checkButtonNum].setSelection(true);
			}
			else
				versionButtons[checkButtonNum].setSelection(false);
		}
		// Fired after selectedIndex is updated, so listeners can read getSelectionIndex or
		// getSelectedVersion.
		Event newEvent = new Event();
        newEvent.item = this;
        newEvent.widget = this;
        newEvent.type = SWT.Selection;
        notifyListeners(SWT.Selection, newEvent);
	}
}
