/*
 * Everything the destination selector controller reads or writes in the user interface: setters
 * take the model's state, getters are read when a button handler runs, and the show methods each
 * bring up the panel for one destination type.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.DestinationType;

/**
 * The destination of a backup set: its type, the panel for that type and the destination options.
 * The missing items action is the index 0 Leave, 1 Delete, 2 Move to Trash.
 */
public interface BackupDestinationSelectorViewIF
{
	public void setModel(SourceDestinationSelectorModel model);
	public void setButtonsEnabled(boolean newState);
	public void setCompressedButtonEnabled(boolean newState);
	public void setPasswordProtectedButtonEnabled(boolean newState);
	public void setCompressFilesButtonSelected(boolean selected);
	public void setEncryptButtonSelected(boolean selected);
	public boolean getCompressFilesButtonSelected();
	/**
	 * Read by the encrypt button handler; it is the counterpart of setEncryptButtonSelected.
	 */
	public boolean getEncrytButtonState();
	public boolean askUserShouldReadInfo();
	public boolean getCreateNewFoldersSelected();
	public void setCreateNewFoldersSelected(boolean selected);
	public void enableCreateNewFolders(boolean enabled);
	public int getMissingItemsAction();
	/**
	 * Read instead of getMissingItemsAction when the backup type is synchronize; the controller
	 * maps it through the same three-entry index.
	 */
	public int getSynchronizeMissingItemsAction();
	public void setMissingItemsAction(int selectionIndex);
	public void enableCompressFilesButton(boolean enabled);
	public void enableEncryptButton(boolean enabled);
	public void enableMissingItems(boolean enabled);
	public void enableMoveToTrash(boolean newState);
	public void showVolumeSelection();
	public void showCDDVDSelection();
	public void showIndelibleFSSelection();
	public void showIndelibleServiceSelection();
	public DestinationType getDestinationTypeSelected();
	public void setDestinationType(DestinationType destinationType);
	/**
	 * Synchronize gets only the volume type; every other backup type gets all types.
	 */
	public void setEnabledDestinationTypes(DestinationType[] enabledTypes);
}
