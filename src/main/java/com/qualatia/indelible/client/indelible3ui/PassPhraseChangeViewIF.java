package com.qualatia.indelible.client.indelible3ui;

/**
 * Asks for the old pass phrase and a new one twice, with a new hint.
 */
public interface PassPhraseChangeViewIF
{
	/**
	 * How the dialog was closed.  The controller sets one before each dismiss.
	 */
	public enum PassPhraseChangeReturnCode
	{
		kPasswordChanged,
		kCancelled
	}

	public void setModel(PassPhraseChangeModel model);
	public void dismiss();
	public String getOldPassPhrase();
	public String getPassPhrase1();
	public String getPassPhrase2();
	public String getHint();
	public void setOldHintText(String oldHint);
	public void showOldPassPhraseWarning(boolean show);
	public void showPassPhraseWarning(boolean show);
	public void setReturnCode(PassPhraseChangeReturnCode newReturnCode);
}
