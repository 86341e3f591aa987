/*
 * Backs the burn setup sheet loaded from BurnSetup.nib. Cocoa action methods forward user events
 * to a BurnSetupController created with this panel, and the controller drives the sheet back
 * through the BurnSetupViewIF setters and getters. showSheet loads the nib on first use and lets
 * the controller initialize the widgets. It then runs a modal loop until dismiss stops it with a
 * code. Most accessors check their outlet for null, and toggling advanced options hides that view
 * and grows or shrinks the sheet by the height recorded in awakeFromNib, animated where allowed.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSButtonCell;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.application.NSViewAnimation;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSRect;
import com.qualatia.indelible.client.databackup.BurnSetupController;
import com.qualatia.indelible.client.databackup.BurnSetupModel;
import com.qualatia.indelible.client.databackup.BurnSetupViewIF;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

public class BurnSetupPanel
	implements BurnSetupViewIF
{	
	/**
	 * Created in the constructor with this panel as its view; every action method below delegates
	 * to it.
	 */
	private BurnSetupController controller;
	
	/**
	 * The public outlet fields are filled by the nib loader in loadNib and stay null until
	 * showSheet first loads it.
	 */
	public NSWindow setupSheet;
	public NSButton burnButton;
	public NSButton cancelButton;
	
	public NSPopUpButton driveSelectorPopup;
	public NSButton ejectButton;
	
	public NSButtonCell ejectDiskButton;
	public NSButtonCell mountOnDesktopButton;
	
	public NSButton showAdvancedOptionsButton;
	public NSPopUpButton speedSelectorPopup;
	
	public NSTextField statusTextDisplay;
	public NSButton verifyBurnedDataButton;
	
	public NSView advancedOptionsView;
	
	public NSTextField executingBackupName;
	public NSTextField newVolumeName;
	
	/**
	 * Height of the advanced options view as laid out in the nib, captured in awakeFromNib and
	 * used to resize the sheet each time that view is shown or hidden.
	 */
	private float advancedOptionsHeight;
	/**
	 * True until the sheet has begun, so resizing triggered during controller.init() happens at
	 * once rather than animated.
	 */
	private boolean initializing = true;

	private BurnSetupModel model;
	
	private ViewHider advancedOptionsViewHider;
	
	BevelDisclosureButtonWrapper advancedOptionsButtonWrapper;
	public BurnSetupPanel()
	{
		controller = new BurnSetupController(this);
	}
	
	/**
	 * Keeps the model for getModel and passes it to the controller; set it before showSheet, which
	 * calls controller.init().
	 */
	public void setModel(BurnSetupModel model)
	{
		this.model = model;
		controller.setModel(model);
	}
	
	/**
	 * Returns true only when the modal loop is stopped with code 0 through dismiss; any other code
	 * gives false.
	 */
	public boolean showSheet(NSWindow targetWindow)
	{
        int dismissCode;
        if (setupSheet == null)
        	loadNib();
        // Runs after the nib is loaded so the controller fills outlets that are no longer null.
        controller.init();
		NSApplication.sharedApplication().beginSheet(setupSheet, targetWindow,
                     this,
                     null,
                     this);
		initializing  = false;	// Whatever we've set in the nib, we don't want to animate

        // Blocks here until dismiss calls stopModalWithCode, whose code becomes dismissCode.
        dismissCode = NSApplication.sharedApplication().runModalForWindow(targetWindow);
        // Ends and hides the sheet so a later showSheet can begin it again, reusing the already
        // loaded nib.
        NSApplication.sharedApplication().endSheet(setupSheet);
        setupSheet.orderOut(this);
        if(dismissCode == 0) {
            return true;
        } else {
            return false;
        }
		
	}
	
	public void loadNib()
	{
		NSApplication.loadNibNamed("BurnSetup.nib", this);
	}
	
	public void awakeFromNib()
	{
		// Read before anything hides the view, since showAdvancedOptions needs the full height to
		// grow and shrink the sheet.
		advancedOptionsHeight = advancedOptionsView.bounds().height();
				
		showAdvancedOptionsButton.setBezelStyle(14);
		showAdvancedOptionsButton.setButtonType(6);
		showAdvancedOptionsButton.setState(NSCell.OnState);
		
		// The hider and wrapper are built here because the outlets they wrap are only connected
		// once the nib has loaded.
		advancedOptionsViewHider = new ViewHider(advancedOptionsView);
		advancedOptionsButtonWrapper = new BevelDisclosureButtonWrapper(showAdvancedOptionsButton);
		
	}
	
    /**
     * Nib action methods: each ignores the sender and forwards to the matching controller method.
     */
    public void burnPressed(Object sender) 
    {
        controller.burnPressed();
    }

    public void cancelPressed(Object sender) 
    {
        controller.cancelPressed();
    }
    
    public void driveSelected(Object sender) 
    {
        controller.driveSelected();
    }

    public void ejectAfterBurnSelected(Object sender) 
    {
        controller.ejectAfterBurnSelected();
    }
    
    public void mountAfterBurnSelected(Object sender) 
    {
        controller.mountAfterBurnSelected();
    }
    
    public void ejectPressed(Object sender) 
    {
        controller.ejectPressed();
    }

    public void showAdvancedOptionsPressed(Object sender) 
    {
        controller.showAdvancedOptionsPressed();
    }

    public void speedSelected(Object sender) 
    {
        controller.speedSelected();
    }

    public void verifyPressed(Object sender) 
    {
        controller.verifyPressed();
    }

    /**
     * This and the setters below do nothing while their outlet is null, so calls made before the
     * nib loads are harmless.
     */
    public void enableBurnButton(boolean enable) 
    {
    	if (burnButton != null)
            burnButton.setEnabled(enable);
    }

    public void setBurnDevices(String[] burnDeviceNames) 
    {
    	if (driveSelectorPopup == null)
    		return;
        // Replaces the whole list; an empty array leaves the popup with no items.
        driveSelectorPopup.removeAllItems();
        for (int curBurnDeviceNum = 0; curBurnDeviceNum < burnDeviceNames.length; curBurnDeviceNum++)
        {
            driveSelectorPopup.addItem(burnDeviceNames[curBurnDeviceNum]);
        }
    }

    public void addBurnDevice(String burnDeviceName)
    {
    	if (driveSelectorPopup != null)
    		driveSelectorPopup.addItem(burnDeviceName);
    }
    
    public void removeBurnDevice(String burnDeviceName)
    {
    	if (driveSelectorPopup != null)
    		driveSelectorPopup.removeItemWithTitle(burnDeviceName);
    }
    /**
     * Returns the popup's selected index, or 0 when no popup is connected yet.
     */
    public int getSelectedBurnDeviceNum() 
    {
    	if (driveSelectorPopup != null)
    		return driveSelectorPopup.indexOfSelectedItem();
    	return 0;
    }

    public void setSelectedBurnDevice(String burnDeviceName) 
    {
    	if (driveSelectorPopup != null)
    		driveSelectorPopup.selectItemWithTitle(burnDeviceName);
    }

    public void enableEjectButton(boolean enable) 
    {
    	if (ejectButton != null)
    		ejectButton.setEnabled(enable);
    }
    
    public void enableMountOnDesktopButton(boolean enable) 
    {
    	if (mountOnDesktopButton != null)
    		mountOnDesktopButton.setEnabled(enable);
    }

    public void setStatusText(String text) 
    {
    	if (statusTextDisplay != null)
    		statusTextDisplay.setStringValue(text);
    }

    /**
     * Stops the modal loop that showSheet is blocked in; code 0 makes showSheet return true.
     */
    public void dismiss(int dismissCode)
    {
        NSApplication.sharedApplication().stopModalWithCode(dismissCode);
    }
    
    public void setVerifyAfterBurn(boolean set)
    {
    	if (verifyBurnedDataButton  == null)
            return;
		if (set)
			verifyBurnedDataButton.setState(NSCell.OnState);
		else
			verifyBurnedDataButton.setState(NSCell.OffState);
    }
    
    public void setEjectAfterBurn(boolean set)
    {
    	if (ejectDiskButton  == null)
            return;
    	
    	// Keeps the two after-burn choices exclusive, so exactly one of eject and mount on desktop
    	// is on.
    	if (set)
    	{
    		ejectDiskButton.setState(NSCell.OnState);
    		mountOnDesktopButton.setState(NSCell.OffState);
    	}
    	else
    	{
    		ejectDiskButton.setState(NSCell.OffState);
    		mountOnDesktopButton.setState(NSCell.OnState);
    	}
    }
    
    public boolean getVerifyButtonSelected()
    {
    	if (verifyBurnedDataButton != null)
    		return verifyBurnedDataButton.state() == NSCell.OnState;
    	return false;
    }
    
    public int getSelectedSpeedMultipleIndex()
    {
        if (speedSelectorPopup == null)
            return 0;
        return speedSelectorPopup.indexOfSelectedItem();
    }
    
    public void setSelectedSpeedMultipleIndex(int selectedSpeedMultipleIndex)
    {
        if (speedSelectorPopup == null)
            return;
        // An index past the end of the list is ignored and the current selection stays; e.g. index
        // 5 with 4 speeds does nothing.
        if (selectedSpeedMultipleIndex < speedSelectorPopup.numberOfItems())
            speedSelectorPopup.selectItemAtIndex(selectedSpeedMultipleIndex);
    }
    
    public void setSpeedMultiples(String [] speedMultiples)
    {
        if (speedSelectorPopup == null)
            return;
        speedSelectorPopup.removeAllItems();
        for (int curSpeedMultipleNum = 0; curSpeedMultipleNum < speedMultiples.length; curSpeedMultipleNum++)
        {
            speedSelectorPopup.addItem(speedMultiples[curSpeedMultipleNum]);
        }
    }
    public void showAdvancedOptions(boolean show) 
    {
        // Acts only when the state really changes: hidden and asked to show, or shown and asked to
        // hide.
        boolean wasHidden = advancedOptionsViewHider.isHidden();
        if (wasHidden == show)	// Check to see if we are actually changing state
        {
            advancedOptionsViewHider.setHidden(!show);
            NSRect sheetFrame = setupSheet.frame();
            NSRect newFrame;
            // Showing lowers the bottom edge by the stored height and adds it to the height, so
            // the top edge stays put in Cocoa's bottom-left coordinates; e.g. y 200, height 300,
            // stored 100 becomes y 100, height 400. Hiding reverses it.
            if (wasHidden)
                newFrame = new NSRect(sheetFrame.origin().x(),
                        sheetFrame.origin().y() - advancedOptionsHeight,
                        sheetFrame.size().width(),
                        sheetFrame.size().height() + advancedOptionsHeight);
            else
                newFrame = new NSRect(sheetFrame.origin().x(),
                        sheetFrame.origin().y() + advancedOptionsHeight,
                        sheetFrame.size().width(),
                        sheetFrame.size().height() - advancedOptionsHeight);
            if (initializing || (((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getOsMajorVersion() == 10 && ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getOsMinorVersion() < 4))	// No view animation while initializing or before 10.4
            	setupSheet.setFrame(newFrame, true);
            else
            {
            	// One animation entry naming the sheet as target and the new frame as end frame;
            	// startAnimation runs it with its default settings.
            	NSMutableDictionary animationParams = new NSMutableDictionary();
            	animationParams.setObjectForKey(setupSheet, "NSViewAnimationTargetKey");
            	animationParams.setObjectForKey(newFrame, "NSViewAnimationEndFrameKey");
            	NSViewAnimation viewAnimator = new NSViewAnimation(new NSArray(animationParams));
                viewAnimator.startAnimation();
            }
        }
    }

    /**
     * Reads visibility from the view itself rather than the hider, and reports true when there is
     * no view.
     */
    public boolean advancedOptionsShowing()
	{
		// Don't assume that we have a view
		if (advancedOptionsView != null)
			return !advancedOptionsView.isHidden();
		return true;
	}

    public void setEjectButtonText(String buttonText)
    {
    	if (ejectButton != null)
    		ejectButton.setTitle(buttonText);
    }
    
    public void enableSpeedSelector(boolean enable)
    {
    	if (speedSelectorPopup != null)
    		speedSelectorPopup.setEnabled(enable);
    }
    
    public void setExecutingBackupNameText(String newExecutingBackupName)
    {
    	if (executingBackupName != null)
    		executingBackupName.setStringValue(newExecutingBackupName);
    }
    
    public void setNewVolumeNameText(String newNewVolumeName)
    {
    	if (newVolumeName != null)
    		newVolumeName.setStringValue(newNewVolumeName);
    }

	/**
	 * @return Returns the model.
	 */
	public BurnSetupModel getModel()
	{
		return model;
	}

	
}
