/*
 * Lists the operations a backup destination selector view offers: enabling and selecting its
 * buttons, reading the user's choices, asking whether stored destination info should be read, and
 * switching between volume and CD/DVD destination types.
 */
package com.qualatia.indelible.client.databackup;

public interface BackupDestinationSelectorViewIF {

	/**
	 * Missing-items choices numbered 0 to 2; BackupDestinationSelectorModel.setMissingItemsAction
	 * accepts only 256, 512 or 1024 and throws on these values, so they cannot be passed to it
	 * unchanged.
	 */
	public static final int kLeaveMissingItems = 0;
	public static final int kDeleteMissingItems = 1;
	public static final int kMoveMissingItemsToTrash = 2;

	public void setButtonsEnabled(boolean enabled);
	public void setCompressedButtonEnabled(boolean enabled);
	public void setPasswordProtectedButtonEnabled(boolean enabled);

	public void setCompressedButtonSelected(boolean selected);
	public void setPasswordProtectedButtonSelected(boolean selected);

	public boolean getCompressedButtonState();
	public boolean getPasswordProtectedButtonState();

	public boolean askUserShouldReadInfo();

	public boolean getCreateNewFoldersSelected();
	public void setCreateNewFoldersSelected(boolean selected);
	public void enableCreateNewFolders(boolean enabled);
	public int getMissingItemsAction();
	public int getSynchronizeMissingItemsAction();
	public void setMissingItemsAction(int missingItemsAction);
	public void enableMoveToTrash(boolean enabled);

	public void enableCompressButton(boolean enabled);
	public void enablePasswordButton(boolean enabled);
	public void enableMissingItems(boolean enabled);

	/**
	 * Destination types are popup indexes: 0 a volume or folder, 1 a CD or DVD.
	 */
	public int getDestinationTypeSelected();
	public void showVolumeSelection();
	public void showCDDVDSelection();
	public void enableVolumeType(boolean enable);
	public void enableCDDVDType(boolean enable);
}
