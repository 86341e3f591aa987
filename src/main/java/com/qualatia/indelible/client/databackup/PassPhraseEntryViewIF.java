/*
 * Passphrase dialog contract; setReturnCode receives kPasswordSelected after matching passphrases
 * are stored in the model, or kCancelled when the user cancels.
 */
package com.qualatia.indelible.client.databackup;

public interface PassPhraseEntryViewIF
{
	static public final int kPasswordSelected = 1;
	static public final int kCancelled = 2;
	
	public abstract void dismiss();
    public abstract String getPassPhrase1();
    public abstract String getPassPhrase2();
    public abstract String getHint();
    public abstract void showPassPhraseWarning(boolean shouldShow);
    public abstract void setReturnCode(int returnCode);
    public abstract void setModel(PassPhraseEntryModel model);
}
