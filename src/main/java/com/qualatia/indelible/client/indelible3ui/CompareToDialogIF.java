package com.qualatia.indelible.client.indelible3ui;

/**
 * Chooses the folder or volume to compare the backup with.
 */
public interface CompareToDialogIF
{
	public void setModel(CompareToModel model);
	public void enableCompareToButton(boolean enabled);
	/**
	 * True compares the files' data byte by byte as well as their information.
	 */
	public boolean getCompareData();
	public void dismiss();
}
