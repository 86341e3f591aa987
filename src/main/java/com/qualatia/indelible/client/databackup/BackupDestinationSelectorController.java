/*
 * Keeps a backup destination view and its model in step in both directions. setModel first copies
 * the model's state into the view, then registers listeners so later model changes refresh the
 * view. The action methods write the user's choices back to the model.
 * enableButtonsForBackupTypeAndEditability decides which options are enabled from editability,
 * backup type and destination type, and it also sets whether the CD model's store catalog option
 * can be changed. Each call to setModel adds another full set of listeners to the model it
 * receives.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

public class BackupDestinationSelectorController {
	BackupDestinationSelectorViewIF view;
	BackupDestinationSelectorModel model;
	OperationSetModel operationSetModel;
	
	public BackupDestinationSelectorController(
			BackupDestinationSelectorViewIF inView) {
		view = inView;
	}
	public void setModel(BackupDestinationSelectorModel newModel)
	{
		model = newModel;
		// The view is brought into line with the model's current state before any listener exists,
		// because the listeners only report later changes.
		view.setCompressedButtonSelected(model.isCompressed());
		view.setPasswordProtectedButtonSelected(model.isPasswordProtected());
		view.setCreateNewFoldersSelected(model.getCreateNewFolders());
		showDestinationPanel(model.getBackupDestType());
		setMissingItems(model.getMissingItemsAction());
		enableButtonsForBackupTypeAndEditability();
		setEnabledDestinationTypes();
		// Each listener casts the event's new value to Boolean or Integer, so the model must fire
		// these properties with those types.
		model.addPropertyChangeListener("compressed", new PropertyChangeListener(){ //$NON-NLS-1$

					public void propertyChange(PropertyChangeEvent evt) {
						view.setCompressedButtonSelected(((Boolean)evt.getNewValue()).booleanValue());
					}});
		model.addPropertyChangeListener("passwordProtected", new PropertyChangeListener() {

					public void propertyChange(PropertyChangeEvent evt) {
						view.setPasswordProtectedButtonSelected(((Boolean)evt.getNewValue()).booleanValue());
					}});
		model.addPropertyChangeListener("createNewFolders", new PropertyChangeListener() {

					public void propertyChange(PropertyChangeEvent evt) {
						view.setCreateNewFoldersSelected(((Boolean)evt.getNewValue()).booleanValue());
					}});
		model.addPropertyChangeListener("missingItemsAction", new PropertyChangeListener() {

					public void propertyChange(PropertyChangeEvent evt) {
						// The new value is the model's BackupDestOption code, and setMissingItems
						// turns it into the view's choice index.
						int missingItemsVal = ((Integer)evt.getNewValue()).intValue();
						setMissingItems(missingItemsVal);
					}});
		model.addPropertyChangeListener("createNewDirectoriesChangeable", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// This reads the model's getter instead of the event value, so the view always
				// reflects the model's current flag.
				view.enableCreateNewFolders(model.getCreateNewDirectoriesChangeable());
			}});
		model.addPropertyChangeListener("backupDestinationType", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				int destinationType = ((Integer)evt.getNewValue()).intValue();
				showDestinationPanel(destinationType);
				// Enabling is recomputed because missing item options depend on whether the
				// destination is CD/DVD.
				enableButtonsForBackupTypeAndEditability();
			}});
		model.addPropertyChangeListener("destination", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// A new destination may sit on a remote volume, which changes whether the move to
				// trash choice can be offered.
				enableButtonsForBackupTypeAndEditability();
			}});
		model.addPropertyChangeListener("editable", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				enableButtonsForBackupTypeAndEditability();
			}});
		model.addPropertyChangeListener("backupType", new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// A change of backup type affects both which destination types are allowed and
				// which options are enabled.
				setEnabledDestinationTypes();
				enableButtonsForBackupTypeAndEditability();
			}});
	}
	protected void setEnabledDestinationTypes() {
		view.enableVolumeType(true);
		// The volume type is always enabled, and only a synchronize backup disables CD/DVD.
		if (model.getBackupType() == BackupDestOption.kSynchronize)	// Synchronize cannot go to CD/DVD
			view.enableCDDVDType(false);
		else
			view.enableCDDVDType(true);
	}

	public void compressedButton_actionPerformed() {
		model.setCompressed(view.getCompressedButtonState());
	}

	public void passwordButton_actionPerformed() {
		model.setPasswordProtected(view.getPasswordProtectedButtonState());
	}

	public boolean askUserShouldReadInfo() {
		return view.askUserShouldReadInfo();
	}

	public void createNewFoldersButtonPressed() {
		model.setCreateNewFolders(view.getCreateNewFoldersSelected());
	}
	
	public void missingItemsActionSelected() {
		int newMissingItemsAction;
		// Synchronize backups use a separate missing items control in the view, so the index is
		// read from that one.
		if (model.getBackupType() != BackupDestOption.kSynchronize)
			newMissingItemsAction = view.getMissingItemsAction();
		else
			newMissingItemsAction = view.getSynchronizeMissingItemsAction();
		// Map the view's choice index to the model's missing items action
		switch (newMissingItemsAction)
		{
		case BackupDestinationSelectorViewIF.kLeaveMissingItems:
			model.setMissingItemsAction(BackupDestOption.kLeaveMissingItems);
			break;
		case BackupDestinationSelectorViewIF.kDeleteMissingItems:
			model.setMissingItemsAction(BackupDestOption.kDeleteMissingItems);
			break;
		case BackupDestinationSelectorViewIF.kMoveMissingItemsToTrash:
			model.setMissingItemsAction(BackupDestOption.kMoveMissingItemsToTrash);
			break;
		}
	}
	
	public void destinationTypeSelected(){
		int destinationType = view.getDestinationTypeSelected();
		
		// The panel is switched before the model is updated, and a veto from the model is dropped,
		// leaving the model at its previous type.
		showDestinationPanel(destinationType);
		try {
			model.setBackupDestType(destinationType);
		} catch (PropertyVetoException e) {
		}
	}

	private void showDestinationPanel(int destinationType) {
		// An unknown destination type leaves whichever panel is already showing.
		switch(destinationType){
		case BackupDestinationSelectorModel.kVolumeDestination:	// Volume
			view.showVolumeSelection();
			break;
		case BackupDestinationSelectorModel.kCDDVDDestination:	// CD/DVD
			view.showCDDVDSelection();
			break;
		default:
			break;
		}
	}

	// Map the model's missing items action to the view's choice index
	private void setMissingItems(int missingItemsVal) {
		switch(missingItemsVal){
		case BackupDestOption.kLeaveMissingItems:
			view.setMissingItemsAction(BackupDestinationSelectorViewIF.kLeaveMissingItems);
			break;
		case BackupDestOption.kDeleteMissingItems:
			view.setMissingItemsAction(BackupDestinationSelectorViewIF.kDeleteMissingItems);
			break;
		case BackupDestOption.kMoveMissingItemsToTrash:
			view.setMissingItemsAction(BackupDestinationSelectorViewIF.kMoveMissingItemsToTrash);
			break;
		default:
			break;	
		}
	}
	
	private void enableButtonsForBackupTypeAndEditability(){
		if (model.isEditable())	// Depending on the type we may or may not want to enable the compressed and password protected buttons
		{
			// Compress and password are enabled first and then turned off for the types that don't
			// allow them. For example, a clone destination ends with both disabled, missing items
			// checked, and store catalog not changeable.
			view.enableCompressButton(true);
			view.enablePasswordButton(true);
			view.enableCreateNewFolders(model.getCreateNewDirectoriesChangeable());
			// A backup type matching none of these cases keeps the missing items enablement it
			// already had.
			switch(model.getBackupType())
			{
			case BackupDestOption.kCloneDest:
				checkAndEnableMissingItems();
				view.enableCompressButton(false);
				view.enablePasswordButton(false);
				// The controller passes itself as the source of this store catalog setting.
				model.getCDModel().setStoreCatalogChangeable(this, false);
				break;
			case BackupDestOption.kSimpleCopyDest:
				checkAndEnableMissingItems();
				model.getCDModel().setStoreCatalogChangeable(this, true);
				break;
			case BackupDestOption.kSynchronize:
				checkAndEnableMissingItems();
				view.enableCompressButton(false);
				view.enablePasswordButton(false);
				break;
			case BackupDestOption.kVersionedDest:
			case BackupDestOption.kVersionedRemovableDest:
				// Versioned types leave the store catalog setting as a previous call left it.
				view.enableMissingItems(false);
				break;
			case BackupDestOption.kIncrementalDest:
				view.enableMissingItems(false);
				model.getCDModel().setStoreCatalogChangeable(this, true);
				break;
			}
		}
		else	// Not editable, disable all options
		{
			view.enableCompressButton(false);
			view.enablePasswordButton(false);
			view.enableMissingItems(false);
			view.enableCreateNewFolders(false);
		}
	}
	
	private void checkAndEnableMissingItems(){
		if (model.getBackupDestType() != BackupDestinationSelectorModel.kCDDVDDestination)	// Not available for CD/DVD destinations
		{
			view.enableMissingItems(true);

			boolean moveToTrashOK = true;
			Object selectedObject = null;
			// The selection comes from the directory model that matches the backup type, mirroring
			// the choice in missingItemsActionSelected.
			if (model.getBackupType() != BackupDestOption.kSynchronize)
				selectedObject = model.getBackupVDModel().getSelected();
			else
				selectedObject = model.getSynchronizeVDModel().getSelected();
			if (selectedObject != null)
			{
				Volume checkVolume;
				// A selection that is not a ClientFile is cast to Volume, so the selection models
				// must hold one of these two types.
				if (selectedObject instanceof ClientFile)
					checkVolume = ((ClientFile)selectedObject).getVolume();
				else
					checkVolume = (Volume)selectedObject;
				if (checkVolume.isRemote())	// Can't do a move to trash on remote volumes
					moveToTrashOK = false;
			}
			// When move to trash is not allowed but is currently chosen, only the view's choice is
			// reset here, to leave missing items.
			if (moveToTrashOK == false && view.getMissingItemsAction() == BackupDestinationSelectorViewIF.kMoveMissingItemsToTrash)	// Fall back to the first choice
				view.setMissingItemsAction(BackupDestinationSelectorViewIF.kLeaveMissingItems);
			view.enableMoveToTrash(moveToTrashOK);
		}
		else
		{
			view.enableMissingItems(false);
		}
	}
}
