/*
 * Connects the operation-set editor window to its controller and its child selector views. A popup
 * picks the backup type. Its item tags are mapped to BackupDestOption values and passed to the
 * controller, along with an incremental level. The controller drives the view back through the
 * set*ButtonSelected calls and the enable* flags, and the menu reads those flags when it validates
 * its items. setModel hands each sub-model to its child view, so the nib outlets must be connected
 * before it is called.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application._NSObsoleteMenuItemProtocol;
import com.qualatia.indelible.client.databackup.OperationSetController;
import com.qualatia.indelible.client.databackup.OperationSetModel;
import com.qualatia.indelible.client.databackup.OperationSetViewIF;
import com.qualatia.indelible.server.BackupDestOption;

public class OperationSetView implements OperationSetViewIF, NSMenu.MenuValidation
{
    /**
     * Created in the constructor with this view, so the controller exists before any nib outlet is
     * connected.
     */
    private OperationSetController controller;
	public NSTabView sourceDestinationTabView;
	public NSPopUpButton backupTypePopup;
	public BackupDestinationSelectorView destination;
	public MultipleDVSelectorView source;
	public VolumeDirectorySelectorView synchronizeSource;
	public RulesSelectorView rulesSelectorView;
	public NSTextView backupSetLongDescriptionTextView;
	public ScriptListView beforeScriptsView, afterScriptsView;
	private OperationSetModel model;
	/**
	 * Full and Incremental both send kIncrementalDest, so this value is what tells them apart: 0
	 * for Full, 1 for Incremental. Only backupTypeAction changes it.
	 */
	private int incrementalLevel;
	/**
	 * Indexed by menu item tag, one slot for each of the six tag constants. The Java default is
	 * false, so every listed type starts disabled in the menu until its enable* method turns it
	 * on.
	 */
	private boolean destinationTypeEnabled[] = new boolean[6]; 
	
	
	// Menu item tags of the backup type popup
	private static final int kSimpleCopy = 0;
	private static final int kClone = 1;
	private static final int kVersioned = 2;
	private static final int kFull = 3;
	private static final int kIncremental = 4;
	/**
	 * These tags are also indices into destinationTypeEnabled and the insert positions used in
	 * showFullAndIncremental.
	 */
	private static final int kSynchronize = 5;
	
	/**
	 * Held so that showFullAndIncremental can put these items back after removing them from the
	 * popup.
	 */
	private NSMenuItem fullMenuItem, incrementalMenuItem;
	
	public void awakeFromNib()
	{
		// Both items are captured here, while they are still in the popup as loaded from the nib.
		fullMenuItem = backupTypePopup.itemAtIndex(backupTypePopup.indexOfItemWithTag(kFull));
		incrementalMenuItem = backupTypePopup.itemAtIndex(backupTypePopup.indexOfItemWithTag(kIncremental));
	}
	
	public OperationSetView()
	{
		super();
		this.controller = new OperationSetController(this);
	}
	
	/**
	 * The controller gets the model first, then each child view gets its own part of it. Every
	 * child outlet is dereferenced, so this must run after the nib is loaded.
	 */
	public void setModel(OperationSetModel inModel)
	{
		this.model = inModel;
        controller.setModel(this.model);
		destination.setModel(model.getDestinationModel());
		source.setModel(model.getBackupSetSourceModel());
		synchronizeSource.setModel(model.getSynchronizeSetSourceModel());
		rulesSelectorView.setModel(model.getRulesSelectorModel());
		beforeScriptsView.setModel(model.getBeforeModel());
		afterScriptsView.setModel(model.getAfterModel());
	}
	
	public void setLongDescription(String descString)
	{
		backupSetLongDescriptionTextView.setString(descString);
	}
	
	public void backupTypeAction(Object sender)
    {
		// The selection is read by tag, not by index, because removing Full and Incremental shifts
		// the positions of the items after them.
		int backupTypeSelected = backupTypePopup.itemAtIndex(backupTypePopup.indexOfSelectedItem()).tag();
		
		// Map the popup tag to the controller's operation type
		switch (backupTypeSelected)
		{
		case kSimpleCopy:
		    controller.typeSelected(BackupDestOption.kSimpleCopyDest);
			break;
		case kClone:
            controller.typeSelected(BackupDestOption.kCloneDest);
			break;
		case kVersioned:
            controller.typeSelected(BackupDestOption.kVersionedDest);
			break;
		case kFull:
			// The level is set before typeSelected, so anything reading
			// getIncrementalLevelSelected during that call sees the new choice.
			incrementalLevel = 0;
            controller.typeSelected(BackupDestOption.kIncrementalDest);
			break;
		case kIncremental:
			incrementalLevel = 1;
            controller.typeSelected(BackupDestOption.kIncrementalDest);
			break;
		case kSynchronize:
            controller.typeSelected(BackupDestOption.kSynchronize);
			break;
		}
    }
	
	/**
	 * Only a true state selects the item. False does nothing, because selecting another item
	 * already deselects this one. If the item is missing from the popup its index is -1 and
	 * nothing is selected.
	 */
	public void setSimpleCopyButtonSelected(boolean newState)
	{
	    if (backupTypePopup == null)
	        return;
	    
	    int itemIndex = backupTypePopup.indexOfItemWithTag(kSimpleCopy); 
		if (newState == true && itemIndex >= 0)
		    backupTypePopup.selectItemAtIndex(itemIndex);
	}
	
	public void setCloneButtonSelected(boolean newState)
	{
	    if (backupTypePopup == null)
	        return;
	    int itemIndex = backupTypePopup.indexOfItemWithTag(kClone);
		if (newState == true && itemIndex >= 0)
		    backupTypePopup.selectItemAtIndex(itemIndex);
	}
	
	public void setVersionedButtonSelected(boolean newState)
	{
        if (backupTypePopup == null)
            return;
        
        int itemIndex = backupTypePopup.indexOfItemWithTag(kVersioned);
		if (newState == true && itemIndex >= 0)
		    backupTypePopup.selectItemAtIndex(itemIndex);
	}
	
	public void setFullButtonSelected(boolean newState)
	{
        if (backupTypePopup == null)
            return;
        
        int itemIndex = backupTypePopup.indexOfItemWithTag(kFull);
		if (newState == true && itemIndex >= 0)
		    backupTypePopup.selectItemAtIndex(itemIndex);
	}
	
	public void setIncrementalButtonSelected(boolean newState)
	{
        if (backupTypePopup == null)
            return;
        
        int itemIndex = backupTypePopup.indexOfItemWithTag(kIncremental);
		if (newState == true && itemIndex >= 0)
		    backupTypePopup.selectItemAtIndex(itemIndex);
	}
	
	public void setSynchronizeButtonSelected(boolean newState)
	{
        if (backupTypePopup == null)
            return;
        
        int itemIndex = backupTypePopup.indexOfItemWithTag(kSynchronize);
		if (newState == true && itemIndex >= 0)
		    backupTypePopup.selectItemAtIndex(itemIndex);
	}
	
	/**
	 * Compares the selected item's tag with the constant. Returns false while the popup outlet is
	 * not yet connected.
	 */
	public boolean getCloneButtonState()
	{
		boolean returnState = false;
		
        if (backupTypePopup != null && backupTypePopup.selectedItem().tag() == kClone)
            returnState = true;
		return returnState;
	}
	
	public boolean getFullButtonState()
	{
		boolean returnState = false;
        if (backupTypePopup != null && backupTypePopup.selectedItem().tag() == kFull)
            returnState = true;
		return returnState;
	}
	
	public boolean getIncrementalButtonState()
	{
		boolean returnState = false;
        if (backupTypePopup != null && backupTypePopup.selectedItem().tag() == kIncremental)
            returnState = true;
		return returnState;
	}

	public boolean getSimpleCopyButtonState()
	{
		boolean returnState = false;
        if (backupTypePopup != null && backupTypePopup.selectedItem().tag() == kSimpleCopy)
            returnState = true;
		return returnState;
	}
	public boolean getVersionedButtonState()
	{
		boolean returnState = false;
        if (backupTypePopup != null && backupTypePopup.selectedItem().tag() == kVersioned)
            returnState = true;
		return returnState;
	}
	
	public boolean getSynchronizeButtonState()
	{
		boolean returnState = false;
        if (backupTypePopup != null && backupTypePopup.selectedItem().tag() == kSynchronize)
            returnState = true;
		return returnState;
	}
	
	/**
	 * Unlike the selection methods, this does not check for a null popup.
	 */
	public void enableBackupTypeButtons(boolean b)
	{
	    backupTypePopup.setEnabled(b);
	}
	
	/**
	 * The enable* methods only record a flag. The popup applies it the next time it validates its
	 * items through validateMenuItem.
	 */
	public void enableSimpleCopy(boolean enable)
	{
        destinationTypeEnabled[kSimpleCopy] = enable;
	}
	public void enableClone(boolean enable)
	{
        destinationTypeEnabled[kClone] = enable;
	}
	public void enableVersioned(boolean enable)
	{
        destinationTypeEnabled[kVersioned] = enable;
	}
	public void enableFull(boolean enable)
	{
        destinationTypeEnabled[kFull] = enable;
	}
	public void enableIncremental(boolean enable)
	{
        destinationTypeEnabled[kIncremental] = enable;
	}
	public void enableSynchronize(boolean enable)
	{
        destinationTypeEnabled[kSynchronize] = enable;
	}
	
	
	/**
	 * Returns 0 until the user picks Full or Incremental.
	 */
	public int getIncrementalLevelSelected()
	{
		return incrementalLevel;
	}
	
	/**
	 * The identifiers "backup" and "synchronize" must match the tab item identifiers in the nib.
	 */
	public void showBackupSourceDestinationSelector()
	{
		sourceDestinationTabView.selectTabViewItemWithIdentifier("backup");
	}
	
	public void showSynchronizationSourceDestinationSelector()
	{
        sourceDestinationTabView.selectTabViewItemWithIdentifier("synchronize");
	}

    public boolean validateMenuItem(_NSObsoleteMenuItemProtocol menuItem)
    {
        // Tags 0 to 5 use their recorded flag, for example tag 3 returns
        // destinationTypeEnabled[3]. Any tag of 6 or more is always enabled.
        if (menuItem.tag() < destinationTypeEnabled.length)
            return destinationTypeEnabled[menuItem.tag()];
        return true;
    }

    /**
     * Each item is inserted at the index equal to its tag: Full at 3, then Incremental at 4, just
     * after it. When removing, Incremental's index is looked up again after Full is removed,
     * because the removal shifts it down by one.
     */
    public void showFullAndIncremental(boolean show)
    {
        if (show)
        {
            if (backupTypePopup.indexOfItemWithTag(OperationSetView.kFull) < 0)
                backupTypePopup.menu().insertItemAtIndex(fullMenuItem, OperationSetView.kFull);
            if (backupTypePopup.indexOfItemWithTag(OperationSetView.kIncremental) < 0)
                backupTypePopup.menu().insertItemAtIndex(incrementalMenuItem, OperationSetView.kIncremental);
        }
        else
        {
            int fullIndex = backupTypePopup.indexOfItemWithTag(OperationSetView.kFull);
            if (fullIndex >= 0)
                backupTypePopup.removeItemAtIndex(fullIndex);
            int incrementalIndex = backupTypePopup.indexOfItemWithTag(OperationSetView.kIncremental);
            if (incrementalIndex >= 0)
                backupTypePopup.removeItemAtIndex(incrementalIndex);
        }
    }
}
