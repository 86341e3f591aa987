package com.qualatia.indelible.client.databackup;

/**
 * Extracts the operations that selector views perform to
 * eliminate cross-dependencies between model and view classes.
 */
public interface VolumeDirectorySelectorViewIF
{
	/**
	 * Enables the "clear volume/directory" button.
	 * @param clearEnabled If set to true, button will be enabled.
	 */
	public void enableClearButton(boolean clearEnabled);
	
	/**
	 * Runs a dialog box that allows the user to select a volume or directory
	 */
	public void chooseDirectory();

	/**
	 * Set a new model for this view
	 * @param model
	 */
	public void setModel(VolumeDirectorySelectorModel model);
}
