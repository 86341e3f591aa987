package com.qualatia.indelible.client.indelible3ui;

/**
 * Asks for the pass phrase of a password protected destination, showing its hint.
 */
public interface SinglePassPhraseEntryViewIF
{
	/**
	 * How the dialog was closed.  The controller sets one before each dismiss.
	 */
	public enum PassPhraseEntryResult
	{
		kPasswordSelected,
		kCancelled
	}

	public void setModel(SinglePassPhraseEntryModel model);
	public String getPassPhrase();
	public void dismiss();
	public void setReturnCode(PassPhraseEntryResult passPhraseEntryResult);
	/**
	 * True tells the user that the pass phrase was wrong.
	 */
	public void showWarningMessage(boolean show);
	public void setHint(String hint);
}
