package com.qualatia.indelible.client.indelible3ui;

/**
 * Asks for a new pass phrase twice, with a hint.
 */
public interface PassPhraseEntryViewIF
{
	/**
	 * How the sheet was closed.  The controller sets one before each dismiss.
	 */
	public enum PassPhraseReturnCode
	{
		kPasswordSelected,
		kCancelled
	}

	public void setModel(PassPhraseEntryModel model);
	public void dismiss();
	public String getPassPhrase1();
	public String getPassPhrase2();
	public String getHint();
	public void showPassPhraseWarning(boolean show);
	public void setReturnCode(PassPhraseReturnCode newReturnCode);
}
