/*
 * Keeps a backup set's destination options and the view that shows them in step. setModel
 * registers one listener on the model's properties, and that listener redraws the whole view with
 * updateView. Each button handler writes the view's new choice back to the model and passes the
 * controller as the source. updateView pushes the selections first, then the allowed destination
 * types and the panel. Last, it decides which controls are enabled from the backup type, the
 * editability and the destination.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.indelible.server.DestinationType;
import com.qualatia.util.ClientFile;
import com.qualatia.util.Volume;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the destination view and its model in step both ways.  The view's missing items choice
 * is the index 0 Leave, 1 Delete, 2 Move to Trash.
 */
public class BackupDestinationSelectorController
{
	/**
	 * Array position is the view's index, so this order must match the view's Leave, Delete, Move
	 * to Trash choices.
	 */
	private static final int kMissingItemsActions[] = {BackupDestOption.kLeaveMissingItems, BackupDestOption.kDeleteMissingItems, BackupDestOption.kMoveMissingItemsToTrash};
	private BackupDestinationSelectorViewIF view;
	private SourceDestinationSelectorModel model;

	public BackupDestinationSelectorController(BackupDestinationSelectorViewIF inView)
	{
		view = inView;
	}

	public void setModel(SourceDestinationSelectorModel newModel)
	{
		model = newModel;
		// The model gets this controller before the listeners are added, and updateView runs last
		// so the view shows the model's state at once.
		model.setController(this);
		PropertyChangeListener updateListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				updateView();
			}
		};
		model.addPropertyChangeListener(SourceDestinationSelectorModel.kCompressedPropertyName, updateListener);
		model.addPropertyChangeListener(SourceDestinationSelectorModel.kPasswordProtectedPropertyName, updateListener);
		model.addPropertyChangeListener(SourceDestinationSelectorModel.kCreateNewFoldersPropertyName, updateListener);
		model.addPropertyChangeListener(SourceDestinationSelectorModel.kMissingItemsActionPropertyName, updateListener);
		model.addPropertyChangeListener(SourceDestinationSelectorModel.kBackupDestinationTypePropertyName, updateListener);
		model.addPropertyChangeListener(SourceDestinationSelectorModel.kDestinationPropertyName, updateListener);
		model.addPropertyChangeListener(SourceDestinationSelectorModel.kEditablePropertyName, updateListener);
		model.addPropertyChangeListener(SourceDestinationSelectorModel.kBackupTypePropertyName, updateListener);
		updateView();
	}

	void updateView()
	{
		view.setCompressFilesButtonSelected(model.isCompressed());
		view.setEncryptButtonSelected(model.isPasswordProtected());
		view.setCreateNewFoldersSelected(model.getCreateNewFolders());
		// Searches the table for the model's action; a value not in the table leaves the view's
		// choice as it was. For example, kDeleteMissingItems selects index 1.
		for (int curActionNum = 0; curActionNum < kMissingItemsActions.length; curActionNum++)
		{
			if (kMissingItemsActions[curActionNum] == model.getMissingItemsAction())
				view.setMissingItemsAction(curActionNum);
		}
		// Synchronize cannot go to CD/DVD or a server
		if (model.getBackupType() == BackupDestOption.kSynchronize)
			view.setEnabledDestinationTypes(new DestinationType[]{DestinationType.kVolumeDestination});
		else
			view.setEnabledDestinationTypes(DestinationType.values());
		view.setDestinationType(model.getBackupDestType());
		// The panel follows the model's destination type, not the view's selection.
		showDestinationPanel(model.getBackupDestType());
		enableButtonsForBackupTypeAndEditability();
	}

	public boolean askUserShouldReadInfo()
	{
		return view.askUserShouldReadInfo();
	}

	public void compressedButtonPressed()
	{
		model.setCompressed(this, view.getCompressFilesButtonSelected());
	}

	public void encryptButtonPressed()
	{
		model.setPasswordProtected(this, view.getEncrytButtonState());
	}

	public void createNewFoldersButtonPressed()
	{
		model.setCreateNewFolders(this, view.getCreateNewFoldersSelected());
	}

	public void missingItemsActionSelected()
	{
		int newMissingItemsAction;
		// Synchronize reads its own choice from the view; for example, index 2 stores
		// kMoveMissingItemsToTrash.
		if (model.getBackupType() != BackupDestOption.kSynchronize)
			newMissingItemsAction = view.getMissingItemsAction();
		else
			newMissingItemsAction = view.getSynchronizeMissingItemsAction();
		// Any other index leaves the model unchanged.
		if (newMissingItemsAction >= 0 && newMissingItemsAction < kMissingItemsActions.length)
			model.setMissingItemsAction(this, kMissingItemsActions[newMissingItemsAction]);
	}

	public void destinationTypeSelected()
	{
		DestinationType destinationType = view.getDestinationTypeSelected();
		// A null selection leaves the model's type unchanged.
		if (destinationType != null)
			model.setBackupDestType(this, destinationType);
	}

	private void showDestinationPanel(DestinationType destinationType)
	{
		switch(destinationType)
		{
		case kVolumeDestination:
			view.showVolumeSelection();
			break;
		case kCDDVDDestination:
			view.showCDDVDSelection();
			break;
		case kIndelibleServerDestination:
			view.showIndelibleFSSelection();
			break;
		case kIndelibleCloudDestination:
			view.showIndelibleServiceSelection();
			break;
		}
	}

	/**
	 * Compression and encryption are enabled first, then each backup type turns off what it
	 * cannot use.
	 */
	private void enableButtonsForBackupTypeAndEditability()
	{
		if (model.isEditable())
		{
			view.enableCompressFilesButton(true);
			view.enableEncryptButton(true);
			// Create new folders is enabled only when the model says it can change, even if the
			// set is editable.
			view.enableCreateNewFolders(model.getCreateNewDirectoriesChangeable());
			switch(model.getBackupType())
			{
			// Clone and synchronize allow a missing-items action but turn compression and
			// encryption back off.
			case BackupDestOption.kCloneDest:
			case BackupDestOption.kSynchronize:
				checkAndEnableMissingItems();
				view.enableCompressFilesButton(false);
				view.enableEncryptButton(false);
				break;
			case BackupDestOption.kSimpleCopyDest:
				checkAndEnableMissingItems();
				break;
			default:
				// Versioned and full/incremental never offer a missing-items action.
				view.enableMissingItems(false);
				break;
			}
		}
		else
		{
			// A set that can't be edited has all four option controls disabled, whatever its
			// backup type.
			view.enableCompressFilesButton(false);
			view.enableEncryptButton(false);
			view.enableMissingItems(false);
			view.enableCreateNewFolders(false);
		}
	}

	/**
	 * Not for CD/DVD.  A remote volume, or a folder on one, rules out move to trash.
	 */
	private void checkAndEnableMissingItems()
	{
		if (model.getBackupDestType() != DestinationType.kCDDVDDestination)
		{
			view.enableMissingItems(true);
			boolean moveToTrashOK = true;
			ClientFile selectedRoot;
			// For synchronize the root comes from the synchronize destination model; for every
			// other type it comes from the backup one.
			if (model.getBackupType() != BackupDestOption.kSynchronize)
				selectedRoot = model.getBackupVDModel().getSelectedRoot();
			else
				selectedRoot = model.getSynchronizeVDModel().getSelectedRoot();
			if (selectedRoot != null)
			{
				Volume checkVolume = selectedRoot.getVolume();
				if (checkVolume != null && checkVolume.isRemote())
					moveToTrashOK = false;
			}
			// If the view still shows Move to Trash (index 2) for a remote root, it is reset to
			// Leave in the view only; the model is not written here.
			if (!moveToTrashOK && view.getMissingItemsAction() == 2)
				view.setMissingItemsAction(0);
			view.enableMoveToTrash(moveToTrashOK);
		}
		else
		{
			view.enableMissingItems(false);
		}
	}
}
