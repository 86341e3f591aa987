/*
 * Declares the registration dialog's view contract; the code is entered in five fields numbered 1
 * to 5, and setReturnCode takes one of the constants below before dismiss closes the dialog.
 */
package com.qualatia.indelible.client.databackup;

public interface RegistrationInfoEntryViewIF
{
	static final int kCancelled = 1;
	static final int kTrial = 2;
	static final int kRegister = 3;
	
	public void setModel(RegistrationInfoEntryModel model);
	
	public void enableTrialButton(boolean enable);
	
	public void enableRegisterButton(boolean enable);
	
	public void setTrialStatusText(String newText);
	
	public void showTrialStatusText(boolean isVisible);

	public void dismiss();

	public String getUserName();
	
	public String getCompanyName();

	public void setReturnCode(int returnCode);

	public void selectField(int fieldNum);

	public void setFieldText(int fieldNum, String fieldText);
	
	public String getFieldText(int fieldNum);

}
