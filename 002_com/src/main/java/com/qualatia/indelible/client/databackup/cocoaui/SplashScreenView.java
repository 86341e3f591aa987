/*
 * Cocoa splash window that, when loaded from its nib, registers itself with the Cocoa view
 * factory, centres itself on the main screen and takes the app title. setModel passes the
 * registration-entry sub-model to the embedded entry view and the whole model to the controller.
 * The other methods set the status text, show or hide the window, and attach sheets or alerts to
 * it; the alerts run through the factory.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSScreen;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.SplashScreenController;
import com.qualatia.indelible.client.databackup.SplashScreenModel;
import com.qualatia.indelible.client.databackup.SplashScreenViewIF;

import java.text.MessageFormat;

public class SplashScreenView implements SplashScreenViewIF
{

	public NSTextField splashScreenMessage;
	public RegistrationInfoEntryView registrationInfoEntryView;
	
	NSWindow window;
	SplashScreenModel model;
	
	SplashScreenController controller = new SplashScreenController(this);
	
	public SplashScreenView()
	{
		
	}
	
	public void delegate(Object sender)
	{
		System.out.println("Delegate called");
	}

	public void awakeFromNib()
	{
		// The cast needs the process-wide factory to be a CocoaMVCFactory, otherwise a
		// ClassCastException is thrown here.
		CocoaMVCFactory uiFactory = (CocoaMVCFactory) MVCFactory.getMVCFactory();
		uiFactory.registerSplashScreenView(this);

		window = splashScreenMessage.window();	// Grab the window while it's alive
		// Position in the center of the screen
		NSRect screenDimensions = NSScreen.mainScreen().frame();
		NSRect windowDimensions = window.frame();

		// The origin is the screen midpoint minus half the window size: a 400x300 window on a
		// 1440x900 screen at origin (0,0) gets origin (520, 300).
		float newWindowX = screenDimensions.midX() - windowDimensions.width() / (float)2.0;
		float newWindowY = screenDimensions.midY() - windowDimensions.height() / (float)2.0;
		
		window.setFrameOrigin(new NSPoint(newWindowX, newWindowY));
		window.setTitle(VendorProperties.getAppTitle());

	}

	public void setModel(SplashScreenModel newModel)
	{
		model = newModel;
		registrationInfoEntryView.setModel(model.getRegistrationInfoEntryModel());
		controller.setModel(newModel);
	}

	public void showWindow(boolean show)
	{
		if (show)
		{
			window.orderFront(this);
		}
		else
		{
			window.orderOut(this);
		}
	}

	/**
	 * Returns the result code from the registration entry view's show, with the splash window as
	 * the sheet's parent.
	 */
	public int showRegistrationInfoEntrySheet()
	{
		return registrationInfoEntryView.show(window);
	}

	public int showTrialExpiredSheet()
	{
		// Returns the alert's button result; the purchase and continue labels come from the
		// message bundle, and the body comes from the vendor's trial-expired text.
		return ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlert("Trial expired", VendorProperties.getTrialExpiredText(), Messages.getString("SplashScreenView.PurchaseButtonStr"), Messages.getString("SplashScreenView.ContinueButtonStr"), "", window); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void showConnectionFailureDialog()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert("", Messages.getString("SplashScreenView.ExecutorConnectionFailed"), Messages.getString("SplashScreenView.Exit"), "", "", window); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The controller can update the status text shown while the splash window is up.
	 */
	public void setSplashScreenMessageString(String newMessage)
	{
		splashScreenMessage.setStringValue(newMessage);
	}
	
	public void showIncorrectPermissionsDialog()
	{
		((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlert("", MessageFormat.format(Messages.getString("SplashScreenView.AppPermissionsIncorrect"), VendorProperties.getAppTitle()), Messages.getString("SplashScreenView.OK"), "", "", window); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
