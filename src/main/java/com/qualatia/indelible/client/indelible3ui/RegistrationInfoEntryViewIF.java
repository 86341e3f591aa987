package com.qualatia.indelible.client.indelible3ui;

/**
 * The registration window.  The controller passes the outcome to setReturnCode before dismiss.
 * Code fields are numbered 0 to 4.
 */
public interface RegistrationInfoEntryViewIF
{
	public enum RegistrationEntryStatus
	{
		kCancelled,
		kTrial,
		kRegister,
		kUninstallSelected
	}

	public void setModel(RegistrationInfoEntryModel model);
	public void enableTrialButton(boolean enable);
	public void enableRegisterButton(boolean enable);
	public void setTrialStatusText(String newText);
	public void showTrialStatusText(boolean show);
	public void dismiss();
	public String getUserName();
	public String getOrganizationName();
	public void setReturnCode(RegistrationEntryStatus returnCode);
	public void selectField(int fieldNum);
	public void setFieldText(int fieldNum, String newText);
	public String getFieldText(int fieldNum);
}
