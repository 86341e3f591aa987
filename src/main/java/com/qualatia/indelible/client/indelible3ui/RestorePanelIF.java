package com.qualatia.indelible.client.indelible3ui;

/**
 * Where to restore the chosen files to, and what to do with files there that the backup lacks.
 */
public interface RestorePanelIF
{
	public void setModel(RestoreModel model);
	public void setParentDialog(RestoreDialogIF parentDialog);
	public void enableRestoreButton(boolean enable);
	public boolean createNewFolderChecked();
	/**
	 * 0 leave, 1 delete, 2 move to the trash.
	 */
	public int getMissingItemsAction();
	public void setMissingItemsAction(int selectionIndex);
	public void dismiss();
	public SinglePassPhraseEntryViewIF.PassPhraseEntryResult showSinglePassPhraseEntrySheet(String encryptionHint);
}
