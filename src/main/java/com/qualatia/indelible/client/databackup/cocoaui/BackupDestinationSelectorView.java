/*
 * Cocoa view for choosing a backup destination. Its nib-connected buttons and popups pass user
 * actions to a BackupDestinationSelectorController, and the controller drives the view through the
 * setters and enable methods. setModel links the model and controller to each other and gives the
 * volume/directory and CD/DVD sub-models to their sub-views. Many outlets may be left unconnected,
 * so most accessors do nothing or return a default when their control is null. Whether each
 * destination type and the "move to trash" choice is enabled is kept in fields and applied by
 * validateMenuItem when Cocoa validates each popup item.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application._NSObsoleteMenuItemProtocol;
import com.qualatia.indelible.client.databackup.BackupDestinationSelectorController;
import com.qualatia.indelible.client.databackup.BackupDestinationSelectorModel;
import com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF;
import com.qualatia.indelible.client.databackup.MVCFactory;

public class BackupDestinationSelectorView implements BackupDestinationSelectorViewIF , NSMenu.MenuValidation
{
	public NSButton compressButton;
	public NSButton passwordButton;
	public NSButton createNewFoldersButton;
	public NSPopUpButton missingItemsPopup;
	public NSPopUpButton synchronizeMissingItemsPopup;
	public VolumeDirectorySelectorView backupVDSelectorView;
	public VolumeDirectorySelectorView synchronizeVDSelectorView;
	public CDDVDDestinationSelectorView cdDVDSelectorView;
	public NSPopUpButton destinationTypePopup;
	public NSTabView destinationTabView;
	
	BackupDestinationSelectorController controller;
	BackupDestinationSelectorModel model;
	
	/**
	 * Indexed by kVolumeType and kCDDVDType, which are also the destination popup item tags
	 * checked in validateMenuItem. Both entries start false, so each type stays disabled until it
	 * is explicitly enabled.
	 */
	private boolean [] typeEnabled = new boolean[2];
	/**
	 * Starts true, unlike the type flags, so tag 2 in the missing-items popups is enabled by
	 * default.
	 */
	private boolean   moveToTrashEnabled = true;

	/**
	 * Index 0 is the volume type and index 1 the CD/DVD type. These match the popup indexes
	 * selected by showVolumeSelection and showCDDVDSelection.
	 */
	private int kVolumeType = 0;
	private int kCDDVDType	= 1;
	
	public BackupDestinationSelectorView()
	{
		controller = new BackupDestinationSelectorController(this);
	}
	
    public void compressButtonPressed(Object sender)
    {
        controller.compressedButton_actionPerformed();
    }
    public void passwordButtonPressed(Object sender)
    {
        controller.passwordButton_actionPerformed();
    }
	
	public void setButtonsEnabled (boolean newState)
	{
		compressButton.setEnabled(newState);
		passwordButton.setEnabled(newState);
	}
	public void setCompressedButtonEnabled (boolean newState)
	{
		if (compressButton == null)
			return;
		compressButton.setEnabled(newState);
	}
	public void setPasswordProtectedButtonEnabled (boolean newState)
	{
		if (passwordButton == null)
			return;
		passwordButton.setEnabled(newState);
	}
	/**
	 * Maps true to NSCell.OnState and false to NSCell.OffState.
	 */
	public void setCompressedButtonSelected (boolean newState)
	{
		if (compressButton == null)
			return;
		if (newState)
			compressButton.setState(NSCell.OnState);
		else 
			compressButton.setState(NSCell.OffState);
	}
	public void setPasswordProtectedButtonSelected (boolean newState)
	{
		if (passwordButton == null)
			return;
		if (newState)
			passwordButton.setState(NSCell.OnState);
		else 
			passwordButton.setState(NSCell.OffState);
	}
	
	/**
	 * The model and controller are linked both ways before the sub-views get their sub-models.
	 * backupVDSelectorView is used without a null check, so it must be connected; the synchronize
	 * and CD/DVD sub-views are optional.
	 */
	public void setModel(BackupDestinationSelectorModel newModel)
	{
	    this.model = newModel;
	    controller.setModel(model);
	    model.setController(controller);
	    backupVDSelectorView.setModel(model.getBackupVDModel());
	    if (synchronizeVDSelectorView != null)
	    	synchronizeVDSelectorView.setModel(model.getSynchronizeVDModel());
	    if (cdDVDSelectorView != null)
	    	cdDVDSelectorView.setModel(model.getCDModel());
	}
	
	/**
	 * Only NSCell.OnState counts as true; any other state gives false.
	 */
	public boolean getCompressedButtonState ()
	{
		boolean returnState = false;
		
		if (compressButton.state() == NSCell.OnState)
			returnState = true;
			
		return returnState;
	}
	
	public boolean getPasswordProtectedButtonState ()
	{
		boolean returnState = false;
		
		if (passwordButton != null && passwordButton.state() == NSCell.OnState)
			returnState = true;
			
		return returnState;
	}
	
	/**
	 * Asks the user whether it's okay to read through all of the info first.
	 * @return true if the user wants to proceed
	 */
	public boolean askUserShouldReadInfo()
	{
		// The sheet is attached to the compress button's window, so that button must be connected.
		int returnCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet("", Messages.getString("BackupDestinationSelectorView.6"), Messages.getString("BackupDestinationSelectorView.7"), "", Messages.getString("BackupDestinationSelectorView.9"), compressButton.window()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		// Only AlertOtherReturn counts as declining; any other return code means proceed.
		if (returnCode == NSAlertPanel.AlertOtherReturn)
			return false;
		
			return true;
	}

	public void createNewFoldersButtonPressed(Object sender)
	{
	    controller.createNewFoldersButtonPressed();
	}	
	public void missingItemsSelected(Object sender)
	{
		controller.missingItemsActionSelected();
	}
    public boolean getCreateNewFoldersSelected()
    {
    	if (createNewFoldersButton == null)
    		return false;
        if (createNewFoldersButton.state() == NSCell.OnState)
            return true;
        else
            return false;
    }
    public void enableCreateNewFolders(boolean newState)
    {
    	if (createNewFoldersButton == null)
    		return;
        createNewFoldersButton.setEnabled(newState);
    }
    public void setCreateNewFoldersSelected(boolean newState)
    {
    	if (createNewFoldersButton == null)
    		return;
        if (newState)
            createNewFoldersButton.setState(NSCell.OnState);
        else
            createNewFoldersButton.setState(NSCell.OffState);
    }
	/**
	 * Returns the selected index, or 0 when the popup is not connected.
	 */
	public int getMissingItemsAction()
	{
		if (missingItemsPopup == null)
			return 0;
		return missingItemsPopup.indexOfSelectedItem();
	}
	public int getSynchronizeMissingItemsAction()
	{
		if (synchronizeMissingItemsPopup == null)
			return 0;
		return synchronizeMissingItemsPopup.indexOfSelectedItem();
	}	
	/**
	 * Applies the same index to both popups, so the backup and synchronize choices stay in step.
	 */
	public void setMissingItemsAction(int inSelection)
	{
		if (missingItemsPopup != null)
			missingItemsPopup.selectItemAtIndex(inSelection);
		if (synchronizeMissingItemsPopup != null)
			synchronizeMissingItemsPopup.selectItemAtIndex(inSelection);
	}
	public void enableMissingItems(boolean newState)
	{
		// When missingItemsPopup is absent, the method returns here and the synchronize popup is
		// not changed either.
		if (missingItemsPopup == null)
			return;
		missingItemsPopup.setEnabled(newState);
		if (synchronizeMissingItemsPopup == null)
			return;
		synchronizeMissingItemsPopup.setEnabled(newState);
	}
	public void enableCompressButton(boolean newState)
	{
		if (compressButton == null)
			return;
		compressButton.setEnabled(newState);
	}
	public void enablePasswordButton(boolean newState)
	{
		if (passwordButton == null)
			return;
		passwordButton.setEnabled(newState);
	}
	public void destinationTypeSelected(Object sender)
	{
		controller.destinationTypeSelected();
	}
	
	/**
	 * Index 0 means volume and 1 means CD/DVD, the same order used by the show methods.
	 */
	public int getDestinationTypeSelected()
	{
		return destinationTypePopup.indexOfSelectedItem();
	}
	
	/**
	 * The tab and the popup index change together so the two controls agree. Nothing changes when
	 * the tab view is not connected.
	 */
	public void showCDDVDSelection()
	{
		if (destinationTabView == null) 
			return;
		destinationTabView.selectTabViewItemWithIdentifier("cddvd"); //$NON-NLS-1$
		destinationTypePopup.selectItemAtIndex(1);
	}
	public void showVolumeSelection()
	{
		if (destinationTabView == null) 
			return;
		destinationTabView.selectTabViewItemWithIdentifier("volume");//$NON-NLS-1$
		destinationTypePopup.selectItemAtIndex(0);
	}

    /**
     * Only records the flag; it takes effect the next time Cocoa validates the destination popup's
     * items.
     */
    public void enableVolumeType(boolean enable)
    {
    	typeEnabled[kVolumeType] = enable;
    }
    public void enableCDDVDType(boolean enable)
    {
    	typeEnabled[kCDDVDType] = enable;
    }
    
	/**
	 * For destination popup items, the tag indexes typeEnabled: after enableCDDVDType(false), the
	 * item tagged 1 is disabled. Tags at or beyond the array length fall through and are enabled.
	 * In either missing-items popup, tag 2 follows moveToTrashEnabled and every other tag is
	 * enabled. All three popups are dereferenced here, so they must be connected.
	 */
	public boolean validateMenuItem(_NSObsoleteMenuItemProtocol menuItem) 
	{
		if (menuItem.menu() == destinationTypePopup.menu())
		{
			if (menuItem.tag() < typeEnabled.length)
				return typeEnabled[menuItem.tag()];
		}
		if (menuItem.menu() == missingItemsPopup.menu() || menuItem.menu() == synchronizeMissingItemsPopup.menu())
		{
			if (menuItem.tag() == 2)
				return moveToTrashEnabled;
			else
				return true;
		}
		return true;
	}

	/**
	 * Stored only; it affects tag 2 in both missing-items popups at their next validation.
	 */
	public void enableMoveToTrash(boolean newState) 
	{
		moveToTrashEnabled = newState;
	}
}
