/*
 * Splash window view: when the nib loads it registers itself with the CocoaMVCFactory, centres its
 * window on the main screen and sets the app title. setModel passes the registration sub-model to
 * the embedded RegistrationInfoEntryView before handing the model to the controller. The alert
 * methods go through the factory's alert-sheet helpers and attach each sheet to this window, so
 * awakeFromNib must have set window first.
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
	NSWindow window;
	public RegistrationInfoEntryView registrationInfoEntryView;
	
	SplashScreenModel model;
	SplashScreenController controller  = new SplashScreenController(this);
	
	public void delegate(Object object)
	{
		System.out.println("Delegate called");
	}
	
	public void awakeFromNib()
	{
		CocoaMVCFactory uiFactory = (CocoaMVCFactory) MVCFactory.getMVCFactory();
		uiFactory.registerSplashScreenView(this);
		// The window is taken from the message field, so window stays null until awakeFromNib has
		// run.
		window = splashScreenMessage.window();
		NSRect screenDimensions = NSScreen.mainScreen().frame();
		NSRect windowDimensions = window.frame();
		// Centres the frame: with a screen midpoint of 640 and a window 400 wide, the origin x is
		// 640 - 200 = 440. y is worked the same way from the height and gives the bottom edge,
		// since Cocoa frame origins are bottom-left.
		float newWindowX = screenDimensions.midX() - (windowDimensions.width() / 2);
		float newWindowY = screenDimensions.midY() - (windowDimensions.height() / 2);
		window.setFrameOrigin(new NSPoint(newWindowX, newWindowY));
		window.setTitle(VendorProperties.getAppTitle());
	}
	
	@Override
	public void setModel(SplashScreenModel newModel)
	{
		model = newModel;
		registrationInfoEntryView.setModel(model.getRegistrationInfoEntryModel());
		controller.setModel(newModel);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.SplashScreenViewIF#showWindow(boolean)
	 */
	@Override
	public void showWindow(boolean show)
	{
		if (show)
			window.orderFront(this);
		else
			window.orderOut(this);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.client.databackup.SplashScreenViewIF#showRegistrationInfoEntrySheet()
	 */
	@Override
	public int showRegistrationInfoEntrySheet()
	{
		// Returns the code from the registration sheet's show, which runs attached to this window.
		return registrationInfoEntryView.show(window);
	}
	
	public int showTrialExpiredSheet()
	{
		// Passes the purchase and continue labels as the two main buttons and an empty third
		// label; the int returned is whatever the factory helper reports.
		return ((CocoaMVCFactory) MVCFactory.getMVCFactory()).runInformationalAlertSheet("Trial expired", 
				VendorProperties.getTrialExpiredText(),
				Messages.getString("SplashScreenView.PurchaseButtonStr"), 
				Messages.getString("SplashScreenView.ContinueButtonStr"), "", window);
	}

	@Override
	public void showConnectionFailureDialog()
	{
		((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", Messages.getString("SplashScreenView.ExecutorConnectionFailed"), 
				Messages.getString("SplashScreenView.Exit"), "", "", window);
	}

	@Override
	public void setSplashScreenMessageString(String newMessage)
	{
		splashScreenMessage.setStringValue(newMessage);
	}

	@Override
	public void showIncorrectPermissionsDialog()
	{
		((CocoaMVCFactory) MVCFactory.getMVCFactory()).runCriticalAlertSheet("", 
				MessageFormat.format(Messages.getString("SplashScreenView.AppPermissionsIncorrect"), 
				VendorProperties.getAppTitle()), 
				Messages.getString("SplashScreenView.OK"), "", "", window);
	}
}
