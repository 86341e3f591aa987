package com.qualatia.indelible.client.databackup;

import com.qualatia.util.ClientFile;

/**
This class is the interface for the view classes of the script selector/editor
 */

public interface ScriptSelectorViewIF
{
	/**
	 * Return codes for the script selector modal session.
	 */
	public static final int kSaveSelected = 1;
	/**
	 * Return code for a cancelled session. kSaveSelected is the other value passed to
	 * setReturnCode.
	 */
	public static final int kCancelled = 2;

	/**
	 * Set the return code
	 * @param returnCode
	 */
	public abstract void setReturnCode(int returnCode);
	/**
	 * Dismiss the view
	 */
	public abstract void dismiss();
	
	/**
	 * Enable the remove button
	 * @param enabled whether or not to enable the button
	 */
	public abstract void enableRemoveButton(boolean enabled);
	/**
	 * Enable the move up button
	 * @param enabled whether or not to enable the button
	 */
	public abstract void enableMoveUpButton(boolean enabled);
	/**
	 * Enable the move down button
	 * @param enabled whether or not to enable the button
	 */
	public abstract void enableMoveDownButton(boolean enabled);
	/**
	 * Enable the save button
	 * @param enabled whether or not to enable the button
	 */
	public abstract void enableSaveButton(boolean enabled);
	
	/**
	 * Enables or disables the button that starts file selection through selectFile.
	 */
	public abstract void enableSelectButton(boolean enabled);
	
	/**
	 * Enables or disables the button for clearing the chosen script.
	 */
	public abstract void enableClearButton(boolean enabled);
	
	/**
	 * Gets the name that was filled in in a text box
	 * @return
	 */
	public abstract String getName();
	/**
	 * Gets the argument number that was selected in the argument list -1 if nothing was selected
	 * @return
	 */
	public abstract int getSelectedArgumentNum();

    /**
     * Sets the selection that getSelectedArgumentNum reports. argumentNum indexes the same list as
     * the model's arguments. makeVisible asks the view to bring that entry into view.
     */
    public abstract void setSelectedArgumentNum(int argumentNum, boolean makeVisible);
	
	/**
	 * Bring up a dialog box to select a file
	 * @return
	 */
	public abstract ClientFile selectFile();
    /**
     * Fill in the script selector target field with the string representation of a file
     * @param file
     */
	
	public abstract void setDisplayedFile(ClientFile file);
    /**
     * Fill in the script selector name field with a string
     * @param name
     */
	public abstract void setDisplayedName(String name);

    /**
     * if selected is true, select the abort on failure button, otherwise deselect it
     * @param selected
     */
    public abstract void selectAbortOnFailureButton(boolean selected);

    /**
     * Return true if the failure button is selected
     * @return
     */
    public abstract boolean abortOnFailureButtonSelected();

}
