/*
 * Drives the splash window and the alert sheets and uninstaller sheet attached to it. The
 * constructor creates the controller. awakeFromNib takes the embedded registration view and
 * registers this view with the Cocoa factory. setModel passes the registration submodel on, so
 * awakeFromNib must come first. The alerts go through the factory's sheet methods with
 * nativeWindow as their parent, and the methods that return an int pass back the sheet's result
 * code.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.SplashScreenController;
import com.qualatia.indelible.client.databackup.SplashScreenModel;
import com.qualatia.indelible.client.databackup.SplashScreenViewIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.SplashScreenNativeWindow;

import java.text.MessageFormat;

public class SplashScreenView implements SplashScreenViewIF
{
    SplashScreenNativeWindow nativeWindow;
    RegistrationInfoEntryView registrationInfoEntryView;

    SplashScreenModel model;
    SplashScreenController controller;
    
    public SplashScreenView(SplashScreenNativeWindow nativeWindow)
    {
        this.nativeWindow = nativeWindow;
        controller = new SplashScreenController(this);
    }
    
	/**
	 * Registration with the factory happens here, when the nib has loaded, not in the constructor.
	 */
	public void awakeFromNib()
	{
	    registrationInfoEntryView = nativeWindow.getRegistrationInfoEntryView();
		CocoaMVCFactory uiFactory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
		uiFactory.registerSplashScreenView(this);
	}


	public void setModel(SplashScreenModel newModel) 
	{
	    model = newModel;
	    registrationInfoEntryView.setModel(model.getRegistrationInfoEntryModel());
	    controller.setModel(newModel);
	}
	
	public void showWindow(boolean show)
	{
	    // Showing brings the window to the front, and hiding removes it from the screen.
	    if (show)
	        nativeWindow.orderFront();
	    else
	        nativeWindow.orderOut(this);
	}

    /**
     * Returns the registration view's returnCode field as it stands once showRegistrationEntryView
     * returns.
     */
    public int showRegistrationInfoEntrySheet()
    {
        nativeWindow.showRegistrationEntryView();
        return (registrationInfoEntryView.returnCode);
    }


    /**
     * Uses a fixed English title and the vendor's trial-expired text, with Purchase and Continue
     * buttons, and returns the sheet's result code.
     */
    @Override
    public int showTrialExpiredSheet()
    {
        return ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlertSheet("Trial expired", VendorProperties.getTrialExpiredText(), 
                Messages.getString("SplashScreenView.PurchaseButtonStr"), Messages.getString("SplashScreenView.ContinueButtonStr"), "", nativeWindow); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Offers a single Exit button and discards the sheet's result.
     */
    @Override
    public void showConnectionFailureDialog()
    {
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet("",  //$NON-NLS-1$
                Messages.getString("SplashScreenView.ExecutorConnectionFailed"),  //$NON-NLS-1$
                Messages.getString("SplashScreenView.Exit"), "", "",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                nativeWindow);
    }


    @Override
    public void setSplashScreenMessageString(String newMessage)
    {
        nativeWindow.setSplashScreenMessage(newMessage);
    }


    /**
     * Fills the localized message pattern with the application title before showing it.
     */
    @Override
    public void showIncorrectPermissionsDialog()
    {
        ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runCriticalAlertSheet("",  //$NON-NLS-1$
                MessageFormat.format(Messages.getString("SplashScreenView.AppPermissionsIncorrect"), VendorProperties.getAppTitle()),  //$NON-NLS-1$
                Messages.getString("SplashScreenView.OK"), "", "",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                nativeWindow);
    }


	/**
	 * Builds a new uninstall sheet on each call, gives it the factory's uninstaller model, and
	 * returns its result code.
	 */
	@Override
	public int showUninstaller()
	{
		UninstallSheet uninstallSheet = new UninstallSheet();
		uninstallSheet.setModel(MVCFactory.getMVCFactory().getUninstallerModel());
		return uninstallSheet.show(nativeWindow);
	}


/**
 * Shows a localized title and message with a single OK button; the result is discarded.
 */
@Override
public void showUninstallCompletedSuccessfullyMessage()
{
	((CocoaMVCFactory)MVCFactory.getMVCFactory()).runInformationalAlertSheet(Messages.getString("SplashScreenView.UninstallCompletedSuccessfullyTitle"), //$NON-NLS-1$
			Messages.getString("SplashScreenView.SoftwareHasBeenRemovedMessage"), //$NON-NLS-1$
			Messages.getString("SplashScreenView.OK"), "", "", nativeWindow); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
}
}
