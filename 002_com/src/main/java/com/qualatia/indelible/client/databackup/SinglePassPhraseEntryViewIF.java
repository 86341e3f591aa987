package com.qualatia.indelible.client.databackup;

public interface SinglePassPhraseEntryViewIF
{

	/**
	 * Return codes for setReturnCode. No other values are used by the controller.
	 */
	public static final int kPasswordSelected = 1;
	public static final int kCancelled = 2;
	
	/**
	 * Asks the view what the current pass phrase is.
	 * @return
	 */
	String getPassPhrase();

	/**
	 * Dismisses the view
	 *
	 */
	void dismiss();

	/**
	 * Sets the return code for the view (result of a run of the view) 
	 * @param resultCode
	 * @see kPasswordSelected
	 * @see kCancelled
	 */
	void setReturnCode(int resultCode);

	/**
	 * Shows / hides a warning message about the pass phrase
	 * @param showIt - true if the warning should be shown, false if the warning should be hidden
	 */
	void showWarningMessage(boolean showIt);

	/**
	 * Sets the view's model
	 * @param model - the model that backs the view
	 */
	void setModel(SinglePassPhraseEntryModel model);

}
