package com.qualatia.indelible.client.databackup;

/**
Interface for the view of the single pass phrase entry
 */

public interface SinglePassPhraseEntryViewIF
{
	/**
	 * @return the password string from the text box
	 */
	public abstract String getPassPhrase();
	
	/**
	 * Dismiss the window.
	 */
	public abstract void dismiss();
	/**
	 * Return codes for the pass phrase entry modal session.
	 */
	public static final int kPasswordSelected = 1;
	/**
	 * Return code for a cancelled session. kPasswordSelected is the other value passed to
	 * setReturnCode.
	 */
	public static final int kCancelled = 2;
	
	/**
	 * Set the return code 
	 * @param returnCode
	 */
	public abstract void setReturnCode(int returnCode);
	
	/**
	 * If true, display an error message explaining why the password is being re-entered.
	 * @param showWarningMessage
	 */
	
	public abstract void showWarningMessage(boolean showWarningMessage);
    
    public abstract void setModel(SinglePassPhraseEntryModel model);
    public abstract void setHint(String hint);
}
