/*
 * Cocoa view for choosing the backup type and destination options, with nib outlets for a type
 * radio matrix, compress and password checkboxes, a create-folders checkbox, a missing-items popup
 * and an embedded volume/directory selector. User actions become calls on its own
 * BackupDestinationSelectorController, while model changes come back through propertyChange, which
 * redraws the checkboxes and the type matrix. setModel has to run before any type change arrives,
 * since that handling reads the model. Most setters and getters check their outlet for null and do
 * nothing, or report off, when it is not connected.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSPopUpButton;
import com.qualatia.indelible.client.databackup.BackupDestinationSelectorController;
import com.qualatia.indelible.client.databackup.BackupDestinationSelectorModel;
import com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF;
import com.qualatia.indelible.client.databackup.MVCFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class BackupDestinationSelectorView implements BackupDestinationSelectorViewIF, PropertyChangeListener 
{
	/**
	 * Radio matrix holding the type cells; besides its action, its window is the parent of the
	 * info alert.
	 */
	public NSMatrix backupTypeMatrix;
	public NSButtonCell cloneButton, simpleCopyButton;
	public NSButtonCell incrementalButton, fullButton;
	public NSButtonCell versionedButton;
	public NSButtonCell synchronizeButton;
	public NSButton compressButton;
	public NSButton passwordButton;
	public NSButton createNewFoldersButton;
	public NSPopUpButton missingItemsPopup;
	public VolumeDirectorySelectorView volumeDirectorySelectorView;
	
	/**
	 * Set just before typeSelected(16) in backupTypeMatrixAction, so getIncrementalLevelSelected
	 * already returns the new level while that call runs. Full and incremental share type code 16,
	 * and only this field tells them apart.
	 */
	int incrementalLevel;		// 0 = full, 1 = one level incremental
	BackupDestinationSelectorController controller;
	BackupDestinationSelectorModel model;
	
	/**
	 * The view creates and owns its controller, passing itself so the controller can call back
	 * into the view.
	 */
	public BackupDestinationSelectorView()
	{
		controller = new BackupDestinationSelectorController(this);
	}
	
	// Backup type codes: 1 = clone, 2 = simple copy, 8 = versioned, 16 = incremental, 64 = synchronize
	public void backupTypeMatrixAction(Object sender)
	{
		// Reads every cell's highlight state, then calls typeSelected once for each highlighted
		// cell, in the fixed order simple copy, clone, versioned, full, incremental, synchronize.
		boolean simpleCopyButtonHighlighted = simpleCopyButton.isHighlighted();
		boolean cloneButtonHighlighted = cloneButton.isHighlighted();
		boolean versionedButtonHighlighted = versionedButton.isHighlighted();
		boolean incrementalButtonHighlighted = incrementalButton.isHighlighted();
		boolean fullButtonHighlighted = fullButton.isHighlighted();
		boolean synchronizeButtonHighlighted = synchronizeButton.isHighlighted();
		
		if (simpleCopyButtonHighlighted)
			controller.typeSelected(2);
		if (cloneButtonHighlighted)
			controller.typeSelected(1);
		if (versionedButtonHighlighted)
			controller.typeSelected(8);
		if (fullButtonHighlighted)
		{
			incrementalLevel = 0;
			controller.typeSelected(16);
		}
		if (incrementalButtonHighlighted)
		{
			incrementalLevel = 1;
			controller.typeSelected(16);
		}
		if (synchronizeButtonHighlighted)
			controller.typeSelected(64);
	}
	
	public void compressButtonPressed(Object sender)
	{
		controller.compressedButton_actionPerformed();
	}
	
	public void passwordButtonPressed(Object sender)
	{
		controller.passwordButton_actionPerformed();
	}

	/**
	 * Only the synchronize button is null checked here, so every other button touched must be
	 * connected in the nib.
	 */
	public void setButtonsEnabled(boolean newState) {
		compressButton.setEnabled(newState);
		passwordButton.setEnabled(newState);
		simpleCopyButton.setEnabled(newState);
		cloneButton.setEnabled(newState);
		versionedButton.setEnabled(newState);
		incrementalButton.setEnabled(newState);
		fullButton.setEnabled(newState);
		if (synchronizeButton != null)
			synchronizeButton.setEnabled(newState);

	}

	/**
	 * The enable and select setters from here on return early when their outlet is not connected;
	 * selected maps to cell state 1 and unselected to 0.
	 */
	public void setCompressedButtonEnabled(boolean newState) {

		if (compressButton == null)
			return;
		compressButton.setEnabled(newState);
	}

	public void setPasswordProtectedButtonEnabled(boolean newState) {

		if (passwordButton == null)
			return;

		passwordButton.setEnabled(newState);
	}

	public void setSimpleCopyButtonSelected(boolean newState) {
		if (simpleCopyButton == null)
			return;
		if (newState)
			simpleCopyButton.setState(1);
		else
			simpleCopyButton.setState(0);
	}

	public void setCloneButtonSelected(boolean newState) {
		if (cloneButton == null)
			return;
		if (newState)
			cloneButton.setState(1);
		else
			cloneButton.setState(0);

	}

	public void setCompressedButtonSelected(boolean newState) {
		if (compressButton == null)
			return;
		if (newState)
			compressButton.setState(1);
		else
			compressButton.setState(0);
	}

	public void setFullButtonSelected(boolean newState) {
		if (fullButton == null)
			return;
		if (newState)
			fullButton.setState(1);
		else
			fullButton.setState(0);
	}

	public void setIncrementalButtonSelected(boolean newState) {
		if (incrementalButton == null)
			return;
		
		if (newState)
			incrementalButton.setState(1);
		else
			incrementalButton.setState(0);

	}

	public void setVersionedButtonSelected(boolean newState) {
		if (versionedButton == null)
			return;
		
		if (newState)
			versionedButton.setState(1);
		else
			versionedButton.setState(0);

	}

	public void setPasswordProtectedButtonSelected(boolean newState) {
		if (passwordButton == null)
			return;
		if (newState)
			passwordButton.setState(1);
		else
			passwordButton.setState(0);
	}

	public void setSynchronizeButtonSelected(boolean newState) {
		if (synchronizeButton == null)
			return;
		if (newState)
			synchronizeButton.setState(1);
		else
			synchronizeButton.setState(0);

	}

	/**
	 * Order of wiring: the controller gets the model, the model gets the controller back, and the
	 * embedded selector gets the model's volume/directory submodel. Only after that does this view
	 * start listening for model changes.
	 */
	public void setModel(BackupDestinationSelectorModel newModel) {
		model = newModel;
		controller.setModel(model);
		model.setController(controller);
		
		volumeDirectorySelectorView.setModel(model.getVDModel());
		model.addPropertyChangeListener(this);
	}

	/**
	 * State getters treat cell state 1 as on; a missing outlet reads as off.
	 */
	public boolean getCloneButtonState() {
		boolean returnState = false;
		
		if (cloneButton != null)
		{
			if (cloneButton.state() == 1)
					returnState = true;
		}
		return returnState;
	}

	/**
	 * Unlike the null-checked getters around it, this reads compressButton directly, so that
	 * outlet must be connected.
	 */
	public boolean getCompressedButtonState() {
		boolean returnState = false;
		if (compressButton.state() == 1)
			returnState = true;
		
		return returnState;
	}

	/**
	 * Reads fullButton directly, so that outlet must be connected.
	 */
	public boolean getFullButtonState() {
		boolean returnState = false;
		if (fullButton.state() == 1)
			returnState = true;
		
		return returnState;
	}

	public boolean getIncrementalButtonState() {
		boolean returnState = false;
		if (incrementalButton != null)
		{
			if (incrementalButton.state() == 1)
					returnState = true;
		}
		return returnState;
	}

	public boolean getPasswordProtectedButtonState() {
		boolean returnState = false;
		if (passwordButton != null)
		{
			if (passwordButton.state() == 1)
					returnState = true;
		}
		return returnState;
	}

	public boolean getSimpleCopyButtonState() {
		boolean returnState = false;
		if (simpleCopyButton != null)
		{
			if (simpleCopyButton.state() == 1)
					returnState = true;
		}
		return returnState;
	}

	public boolean getVersionedButtonState() {
		boolean returnState = false;
		if (versionedButton != null)
		{
			if (versionedButton.state() == 1)
					returnState = true;
		}
		return returnState;
	}

	public boolean getSynchronizeButtonState() {
		boolean returnState = false;
		if (synchronizeButton != null)
		{
			if (synchronizeButton.state() == 1)
					returnState = true;
		}
		return returnState;
	}

	/**
	 * Each known property updates only its own controls, and unknown names are ignored. The
	 * Boolean and Integer casts expect the model to send those wrapper types as new values.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("compressed"))
		{
			if (compressButton != null)
			{
				if ((Boolean) evt.getNewValue())
					compressButton.setState(1);
				else
					compressButton.setState(0);
			}

		}
		if (propertyName.equals("passwordProtected"))
		{
			if (passwordButton != null)
			{
				if ((Boolean) evt.getNewValue())
					passwordButton.setState(1);
				else
					passwordButton.setState(0);
			}

		}
		if (propertyName.equals("backupType") || propertyName.equals("incrementalLevel"))
		{
			// Every type button is cleared first so that exactly one, or none for an unknown code,
			// ends up on.
			int newType = ((Integer)evt.getNewValue()).intValue();
			
			if (cloneButton != null)
				cloneButton.setState(0);
			if (simpleCopyButton != null)
				simpleCopyButton.setState(0);
			if (incrementalButton != null)
				incrementalButton.setState(0);
			if (fullButton != null)
				fullButton.setState(0);
			if (versionedButton != null)
				versionedButton.setState(0);

			if (synchronizeButton != null)
				synchronizeButton.setState(0);
			// An incrementalLevel event carries a level, not a type, so it is handled as type 16.
			// Example: the level changes to 1, newType becomes 16, and if
			// model.getIncrementalLevel() then returns 1, only the incremental button ends up on.
			if (propertyName.equals("incrementalLevel"))
			{
				newType = 16;
			}
			switch (newType)
			{
			case 1:
				if (cloneButton != null)
					cloneButton.setState(1);
				break;
			case 2:
				if (simpleCopyButton != null)
					simpleCopyButton.setState(1);
				break;
			case 16:
				// Level 0 turns on the full button; any other level turns on the incremental
				// button.
				if (model.getIncrementalLevel() == 0)
				{
					if (fullButton != null)
						fullButton.setState(1);
				}
				else
				{
					if (incrementalButton != null)
						incrementalButton.setState(1);
				}
				break;
			case 8:
				if (versionedButton != null)
					versionedButton.setState(1);
				break;
			case 64:
				if (synchronizeButton != null)
					synchronizeButton.setState(1);
				break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#askUserShouldReadInfo()
	 */
	public boolean askUserShouldReadInfo() {
		// The cast expects the running factory to be the Cocoa one; the alert is attached to the
		// window holding the type matrix.
		int returnCode = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert("", //$NON-NLS-1$
				Messages.getString("BackupDestinationSelectorView.6"), //$NON-NLS-1$
				Messages.getString("BackupDestinationSelectorView.7"), //$NON-NLS-1$
				"", //$NON-NLS-1$
				Messages.getString("BackupDestinationSelectorView.9"), //$NON-NLS-1$
				backupTypeMatrix.window());
		// Only -1 counts as a refusal; any other return code is taken as yes.
		if (returnCode == -1)
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#getIncrementalLevelSelected()
	 */
	public int getIncrementalLevelSelected() {
		return incrementalLevel;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#createNewFoldersButtonPressed(java.lang.Object)
	 */
	public void createNewFoldersButtonPressed(Object sender) {
		controller.createNewFoldersButtonPressed();
	}


	public void missingItemsSelected(Object sender)
	{
		controller.missingItemsActionSelected();
	}
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#getCreateNewFoldersSelected()
	 */
	public boolean getCreateNewFoldersSelected() {
		// An unconnected checkbox reads as not selected.
		if (createNewFoldersButton == null)
			return false;
		if (createNewFoldersButton.state() == 1)
			return true;
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#enableCreateNewFolders(boolean)
	 */
	public void enableCreateNewFolders(boolean newState) {
		if (createNewFoldersButton == null)
			return;
		createNewFoldersButton.setEnabled(newState);

	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#setCreateNewFoldersSelected(boolean)
	 */
	public void setCreateNewFoldersSelected(boolean newState) {
		if (createNewFoldersButton == null)
			return;
		if (newState)
			createNewFoldersButton.setState(1);
		else
			createNewFoldersButton.setState(0);
		
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#getMissingItemsAction()
	 */
	public int getMissingItemsAction() {
		// An unconnected popup reports 0, the same as its first item; a connected one returns the
		// popup's selected index.
		if (missingItemsPopup == null)
			return 0;
		return missingItemsPopup.indexOfSelectedItem();
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#setMissingItemsAction(int)
	 */
	public void setMissingItemsAction(int inSelection) {
		// Passes the index straight to the popup; no range check is made here.
		if (missingItemsPopup == null)
			return;
		missingItemsPopup.selectItemAtIndex(inSelection);

	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#enableMissingItems(boolean)
	 */
	public void enableMissingItems(boolean newState) {
		if (missingItemsPopup == null)
			return;
		missingItemsPopup.setEnabled(newState);
		
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#enableCompressButton(boolean)
	 */
	public void enableCompressButton(boolean newState) {
		if (compressButton == null)
			return;
		compressButton.setEnabled(newState);	
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.BackupDestinationSelectorViewIF#enablePasswordButton(boolean)
	 */
	public void enablePasswordButton(boolean newState) {
		if (passwordButton == null)
			return;
		passwordButton.setEnabled(newState);	
	}
}
