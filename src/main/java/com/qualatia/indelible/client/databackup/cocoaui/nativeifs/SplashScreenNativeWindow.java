/*
 * Creates a SplashScreenView bound to this window. Native methods order the window in and out, set
 * the splash message, show the registration entry view and return its native counterpart.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.RegistrationInfoEntryView;
import com.qualatia.indelible.client.databackup.cocoaui.SplashScreenView;

public class SplashScreenNativeWindow extends CocoaNativeObjectBase {
	SplashScreenView view;
	
	/**
	 * Null until awakeFromNib runs; getRegistrationInfoEntryView returns whatever is cached here.
	 */
	RegistrationInfoEntryView registrationInfoEntryView;

	public SplashScreenNativeWindow()
	{
		view = new SplashScreenView(this);
	}

	public void awakeFromNib() 
	{
		// Cached before view.awakeFromNib(), so the splash view can already fetch the registration
		// view through getRegistrationInfoEntryView during its own awakeFromNib.
		registrationInfoEntryView = getRegistrationInfoEntryNativeView().getRegistrationInfoEntryView();
		view.awakeFromNib();
	}

	public native void orderFront();
	public native void orderOut(SplashScreenView view);
	
	public native void setSplashScreenMessage(String message);
	public native void showRegistrationEntryView();
	
	public native RegistrationInfoEntryNativeView getRegistrationInfoEntryNativeView();
	
	public RegistrationInfoEntryView getRegistrationInfoEntryView()
	{
		return registrationInfoEntryView;
	}

}
