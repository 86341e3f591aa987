/*
 * Contract for the registration dialog: field access by index 1 to 5, button enabling, a status
 * text line, and dismissal with one of the return codes below.
 */
package com.qualatia.indelible.client.databackup;

public interface RegistrationInfoEntryViewIF {
    /**
     * Distinct values the caller reads after the dialog closes to learn which action ended it.
     */
    static final public int kCancelled = 1;
    static final public int kTrial = 2;
    static final public int kRegister = 3;
	static final public int kUninstallSelected = 4;
	public void setModel(RegistrationInfoEntryModel model);
    void enableTrialButton(boolean enable);
    void enableRegisterButton(boolean enable);
	public void setTrialStatusText(String string);
	public void showTrialStatusText(boolean show);
	public void dismiss();
	public String getUserName();
	public String getCompanyName();
	public void setReturnCode(int returnCode);
	public void selectField(int fieldNum);
	public void setFieldText(int fieldNum, String text);
	public String getFieldText(int fieldNum);
}
