/*
 * Contract for a pass phrase dialog: two entry fields, a mismatch warning, dismissal, and a return
 * code taken from the constants below.
 */
package com.qualatia.indelible.client.databackup;

public interface PassPhraseEntryViewIF
{
	public static final int kPasswordSelected = 1;
	public static final int kCancelled = 2;
	public void dismiss();
	public String getPassPhrase1();
	public String getPassPhrase2();
	public void showPassPhraseWarning(boolean show);
	public void setReturnCode(int returnCode);
	public void setModel(PassPhraseEntryModel model);
}
