/*
 * Java side of the Cocoa backup destination panel, which offers volume-directory and CD/DVD
 * destinations. Button and menu actions from the native view arrive as the pressed and selected
 * methods and go straight to a controller built in the constructor, while the controller drives
 * the display back through the set, enable and show methods, each forwarding to the native view.
 * awakeFromNib must run before setModel: it fetches the Java views for the backup, synchronize and
 * CD/DVD selectors from their native counterparts, and setModel then gives each one its part of
 * the model. Getters read the current control state from the native view rather than from any
 * field.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.BackupDestinationSelectorController;
import com.qualatia.indelible.client.databackup.BackupDestinationSelectorModel;
import com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.BackupDestinationSelectorNativeView;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.CDDVDDestinationSelectorNativeView;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.VolumeDirectorySelectorNativeView;

public class BackupDestinationSelectorView implements BackupDestinationSelectorViewIF
{
    BackupDestinationSelectorNativeView nativeView;
    /**
     * Filled in by awakeFromNib; the synchronize selector stays null when the native view has
     * none, and setModel then skips it.
     */
    public VolumeDirectorySelectorView backupVDSelectorView, synchronizeVDSelectorView;
    /**
     * Null when the native view has no CD/DVD selector; setModel skips it in that case.
     */
    public CDDVDDestinationSelectorView cdDVDSelectorView;
    BackupDestinationSelectorController controller;
    BackupDestinationSelectorModel model;
    private boolean []typeEnabled = new boolean[2];
    private boolean moveToTrashEnabled = true;
    
    
    private int kVolumeType = 0;
    private int kCDDVDType = 1;
    
    public BackupDestinationSelectorView(BackupDestinationSelectorNativeView nativeView)
    {
        this.nativeView = nativeView;
        controller = new BackupDestinationSelectorController(this);
    }
    
    public void awakeFromNib()
    {
    	// Each native subview is optional: a null native view leaves the matching Java view null
    	// rather than failing.
    	VolumeDirectorySelectorNativeView backupVDSelectorNativeView = nativeView.getBackupVDSelectorView();
    	if (backupVDSelectorNativeView != null)
    		backupVDSelectorView = backupVDSelectorNativeView.getVolumeDirectorySelector();
        VolumeDirectorySelectorNativeView synchronizeVDSelectorNativeView = nativeView.getSynchronizeVDSelectorView();
        if (synchronizeVDSelectorNativeView != null)
        	synchronizeVDSelectorView = synchronizeVDSelectorNativeView.getVolumeDirectorySelector();
        CDDVDDestinationSelectorNativeView cdDVDDestinationSelectorNativeView = nativeView.getCDDVDDestinationSelectorNativeView();
        if (cdDVDDestinationSelectorNativeView != null)
        	cdDVDSelectorView = cdDVDDestinationSelectorNativeView.getCDDVDDestinationSelectorView();
    }

    /**
     * Native button actions forward to the controller without reading the button state; the
     * controller can read it back with getCompressedButtonState or
     * getPasswordProtectedButtonState.
     */
    public void compressButtonPressed()
    {
      controller.compressedButton_actionPerformed();
    }

    public void passwordButtonPressed()
    {
      controller.passwordButton_actionPerformed();
    }

    public void setButtonsEnabled(boolean newState)
    {
      nativeView.setButtonsEnabled(newState);
    }

    public void setCompressedButtonEnabled(boolean newState)
    {
      nativeView.setCompressedButtonEnabled(newState);
    }

    public void setPasswordProtectedButtonEnabled(boolean newState)
    {
      nativeView.setPasswordProtectedButtonEnabled(newState);
    }

    public void setCompressedButtonSelected(boolean newState)
    {
      nativeView.setCompressedButtonSelected(newState);
    }

    public void setPasswordProtectedButtonSelected(boolean newState)
    {
      nativeView.setPasswordProtectedButtonSelected(newState);
    }

    public void setModel(BackupDestinationSelectorModel newModel)
    {
      model = newModel;
      controller.setModel(model);
      // The model gets the controller back so each side can reach the other; the selector views
      // then each take only their own sub-model.
      model.setController(controller);
      // No null check here, so the backup selector must already have been found by awakeFromNib
      // before a model is set.
      backupVDSelectorView.setModel(model.getBackupVDModel());
      if (synchronizeVDSelectorView != null)
          synchronizeVDSelectorView.setModel(model.getSynchronizeVDModel());
      if (cdDVDSelectorView != null)
          cdDVDSelectorView.setModel(model.getCDModel());
    }

    public boolean getCompressedButtonState() 
    {
      return nativeView.getCompressedButtonState();
    }

    public boolean getPasswordProtectedButtonState() 
    {
      return nativeView.getPasswordProtectedButtonState();
    }

    /**
     * Runs a critical alert sheet attached to this panel and treats only a return of -1 as no;
     * every other code, including 0 and 1, returns true.
     */
    public boolean askUserShouldReadInfo()
    {
    	int returnCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet("", //$NON-NLS-1$
				Messages.getString("BackupDestinationSelectorView.6"), Messages.getString("BackupDestinationSelectorView.7"), //$NON-NLS-1$ //$NON-NLS-2$
				"", Messages.getString("BackupDestinationSelectorView.9"), nativeView); //$NON-NLS-1$
		if (returnCode == -1)
			return false;
		return true;
    }

    public void createNewFoldersButtonPressed()
    {
        controller.createNewFoldersButtonPressed();
    }
    
    // actions for missing items
    public void missingItemsActionSelected()
    {
        controller.missingItemsActionSelected();
    }

    public boolean getCreateNewFoldersSelected()
    {
        return nativeView.getCreateNewFoldersSelected();
    }
    public void enableCreateNewFolders(boolean newState)
    {
        nativeView.enableCreateNewFolders(newState);
    }

    public void setCreateNewFoldersSelected(boolean newState)
    {
        nativeView.setCreateNewFoldersSelected(newState);
    }
    public int getMissingItemsAction()
    {
        return nativeView.getMissingItemsAction();
    }
    public int getSynchronizeMissingItemsAction()
    {
        return nativeView.getSynchronizeMissingItemsAction();
    }
    public void setMissingItemsAction(int inSelection)
    {
        nativeView.setMissingItemsAction(inSelection);
    }
    public void enableMissingItems(boolean newState)
    {
        nativeView.enableMissingItems(newState);
    }

    public void enableCompressButton(boolean newState)
    {
        nativeView.enableCompressButton(newState);
    }

    public void enablePasswordButton(boolean newState)
    {
        nativeView.enablePasswordButton(newState);
    }

    // CD/DVD/Volume type selection

    public void destinationTypeSelected()
    {
        controller.destinationTypeSelected();
        
    }

    public int getDestinationTypeSelected()
    {
        return nativeView.getDestinationTypeSelected();
    }

    public void showCDDVDSelection()
    {
        nativeView.showCDDVDSelection();
    }

    public void showVolumeSelection()
    {
        nativeView.showVolumeSelection();
    }
    
    public void enableVolumeType(boolean enable)
    {
        nativeView.enableVolumeType(enable);
    }
    
    public void enableCDDVDType(boolean enable)
    {
        nativeView.enableCDDVDType(enable);
    }

	public void enableMoveToTrash(boolean newState)
	{
		nativeView.enableMoveToTrash(newState);		
	}

}
