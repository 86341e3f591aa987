/*
 * Joins a registration dialog to a RegistrationInfoEntryView. Native methods drive the buttons,
 * the trial status, the name and company text and the numbered code fields, while show,
 * awakeFromNib and the button handlers pass straight to the view. Unlike the wrappers that take
 * their view as a constructor argument, this one builds its own and never calls init().
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.RegistrationInfoEntryView;

public class RegistrationInfoEntryNativeView extends CocoaNativeObjectBase
{
	/**
	 * Built with this while the wrapper is still being initialised; the empty constructor body
	 * sets nothing afterwards.
	 */
	RegistrationInfoEntryView registrationInfoEntryView = new RegistrationInfoEntryView(this);

	public RegistrationInfoEntryNativeView()
	{
		
	}
	
	public void awakeFromNib()
	{
		registrationInfoEntryView.awakeFromNib();
	}
	
	/**
	 * Replaces the self-created view. From then on, events go to the new view, which need not have
	 * been built with this wrapper.
	 */
	public void setRegistrationInfoEntryView(RegistrationInfoEntryView registrationInfoEntryView)
	{
		this.registrationInfoEntryView = registrationInfoEntryView;
	}
	
	public native void enableRegisterButton(boolean enable);
	public native void enableTrialButton(boolean enable);
	public native void setTrialStatus(String newStatus);
	public native void showTrialStatusText(boolean show);
	public native void dismiss();
	public native String getRegisteredNameText();
	public native String getRegisteredCompanyText();
	/**
	 * Code fields are addressed by number, and the same fieldNum selects one field for
	 * selectField, setFieldText, getFieldText and setFieldDelegate.
	 */
	public native void selectField(int fieldNum);
	public native void setFieldText(int fieldNum, String fieldStr);
	public native String getFieldText(int fieldNum);
	public native void setFieldDelegate(int fieldNum, RegCodeEntryTextFieldNativeDelegate delegate);
	
	public void show()
	{
		registrationInfoEntryView.show();
	}
	
	public void cancelButtonPressed()
	{
		registrationInfoEntryView.cancelButtonPressed();
	}

	public void registerButtonPressed()
	{
		registrationInfoEntryView.registerButtonPressed();
	}
	
	public void trialButtonPressed()
	{
		registrationInfoEntryView.trialButtonPressed();
	}
	
	public void purchaseButtonPressed()
	{
		registrationInfoEntryView.purchaseButtonPressed();
	}
	
	public void uninstallButtonPressed()
	{
		registrationInfoEntryView.uninstallButtonPressed();
	}

	public RegistrationInfoEntryView getRegistrationInfoEntryView() {
		return registrationInfoEntryView;
	}
}
