package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;

/**
 * View interface for the multiple volume and directory selector
 */

public interface MultipleDVSelectorViewIF 
{
	/**
	 * Sets the controller
	 * @param client
	 */
	void setClient(DnDBrowserClientInterface client);
	/**
	 * Calls the directory or volume chooser dialog
	 * @return
	 */
	String chooseDirectoryOrFile();
	/**
	 * Sets the model
	 * @param model
	 */
	void setModel(MultipleDVSelectorModel model);
	/**
	 * 
	 * @return the selected item number, -1 if none
	 */
	int getSelectedRowNum();
	/**
	 * Enable or disable the remove button
	 * @param enabled
	 */
	void enableRemoveButton(boolean enabled);
	/**
	 * Set's the displayed file (if any) in the file listing
	 * @param file
	 */
	void setDisplayedFile(ClientFile file);
	
	/**
	 * Update the display of the volume and directory list
	 */
	void updateListDisplay();
}
