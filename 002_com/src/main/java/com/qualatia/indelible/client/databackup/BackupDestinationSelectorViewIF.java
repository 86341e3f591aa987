package com.qualatia.indelible.client.databackup;

/**
 * View operations the destination selector drives; button state getters report the user's current
 * choices.
 */
public interface BackupDestinationSelectorViewIF {

	/**
	 * Missing-items codes 0 to 2 here. The model's setMissingItemsAction accepts 256, 512 or 1024
	 * instead and throws on these values.
	 */
	public static final int kLeaveMissingItems = 0;
	public static final int kDeleteMissingItems = 1;
	public static final int kMoveMissingItemsToTrash = 2;

	public void setButtonsEnabled(boolean enabled);
	public void setCompressedButtonEnabled(boolean enabled);
	public void setPasswordProtectedButtonEnabled(boolean enabled);

	public void setCompressedButtonSelected(boolean selected);
	public void setSimpleCopyButtonSelected(boolean selected);
	public void setCloneButtonSelected(boolean selected);
	public void setFullButtonSelected(boolean selected);
	public void setIncrementalButtonSelected(boolean selected);
	public void setVersionedButtonSelected(boolean selected);
	public void setSynchronizeButtonSelected(boolean selected);
	public void setPasswordProtectedButtonSelected(boolean selected);

	public boolean getCompressedButtonState();
	public boolean getSimpleCopyButtonState();
	public boolean getCloneButtonState();
	public boolean getIncrementalButtonState();
	public boolean getVersionedButtonState();
	public boolean getSynchronizeButtonState();
	public boolean getPasswordProtectedButtonState();

	/**
	 * Asked when a newly selected destination already holds stored info.
	 */
	public boolean askUserShouldReadInfo();

	public  int getIncrementalLevelSelected();

	public boolean getCreateNewFoldersSelected();
	public void setCreateNewFoldersSelected(boolean selected);
	public void enableCreateNewFolders(boolean enabled);
	public int getMissingItemsAction();
	public void setMissingItemsAction(int missingItemsAction);

	public void enableCompressButton(boolean enabled);
	public void enablePasswordButton(boolean enabled);
	public void enableMissingItems(boolean enabled);
}
