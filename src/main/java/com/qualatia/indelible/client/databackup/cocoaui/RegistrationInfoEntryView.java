/*
 * Presents a registration-code entry sheet over a parent window and forwards its button actions to
 * a RegistrationInfoEntryController, which in turn drives the sheet through the setters here.
 * show() asks the controller to prepare, attaches the sheet, then blocks in a modal loop run for
 * the parent window until dismiss() calls stopModal; the sheet is then closed and show() returns
 * whatever setReturnCode last stored. The five code fields are addressed by the numbers 1 to 5 in
 * selectField, setFieldText and getFieldText, the same numbers given to their delegates in
 * awakeFromNib.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.RegistrationInfoEntryController;
import com.qualatia.indelible.client.databackup.RegistrationInfoEntryModel;
import com.qualatia.indelible.client.databackup.RegistrationInfoEntryViewIF;

public class RegistrationInfoEntryView implements RegistrationInfoEntryViewIF {

    public NSWindow window;
    public NSButton cancelButton;
    public NSTextField regCodeField1;
    public NSTextField regCodeField2;
    public NSTextField regCodeField3;
    public NSTextField regCodeField4;
    public NSTextField regCodeField5;
    public NSButton registerButton;
    public NSTextField registeredCompanyTextField;
    public NSTextField registeredNameTextField;
    public NSButton trialButton;
    public NSTextField trialStatus;

    /**
     * Built with this view when the object is constructed, so it already exists when awakeFromNib
     * hands it to the field delegates.
     */
    RegistrationInfoEntryController controller = new RegistrationInfoEntryController(this);
    RegistrationInfoEntryModel model;
    RegCodeEntryTextFieldDelegate field1Delegate, field2Delegate, field3Delegate, field4Delegate, field5Delegate;
    /**
     * Value returned by show(); it starts at 0 and is not cleared between showings, so it keeps
     * the last value passed to setReturnCode.
     */
    int returnCode;
    
    public void awakeFromNib()
    {
        // Each delegate gets its field, that field's number as a string and the controller, so
        // field events arrive tagged "1" to "5", matching the numbers the switch methods below
        // accept.
        field1Delegate = new RegCodeEntryTextFieldDelegate(regCodeField1, "1", controller);
        field2Delegate = new RegCodeEntryTextFieldDelegate(regCodeField2, "2", controller);
        field3Delegate = new RegCodeEntryTextFieldDelegate(regCodeField3, "3", controller);
        field4Delegate = new RegCodeEntryTextFieldDelegate(regCodeField4, "4", controller);
        field5Delegate = new RegCodeEntryTextFieldDelegate(regCodeField5, "5", controller);
        // Register starts disabled after loading; only enableRegisterButton turns it on again.
        registerButton.setEnabled(false); 
    }
    
    public int show(NSWindow iWindow)
    {
        controller.show();
        // This object is the modal delegate with a null selector, so no end-of-sheet callback is
        // run; the sheet is closed by the steps after the modal loop.
        NSApplication.sharedApplication().beginSheet(window, iWindow, this, null, this);
        // Blocks until dismiss() calls stopModal; only then do endSheet and orderOut remove the
        // sheet and returnCode get read.
        NSApplication.sharedApplication().runModalForWindow(iWindow); // Fake a modal sheet by running modal for the parent window
        NSApplication.sharedApplication().endSheet(window);
        window.orderOut(this);
        return returnCode;
    }

    public void cancelButtonPressed(Object sender)
    {
        controller.cancelButtonPressed();
    }

    public void purchaseButtonPressed(Object sender)
    {
        controller.purchaseButtonPressed();
    }

    public void registerButtonPressed(Object sender)
    {
        controller.registerButtonPressed();
    }

    public void setModel(RegistrationInfoEntryModel inModel)
    {
        model = inModel;
        controller.setModel(model);
    }

    public void trialButtonPressed(Object sender)
    {
        controller.trialButtonPressed();
    }

    public void enableTrialButton(boolean enable)
    {
        trialButton.setEnabled(enable);
    }
    
    public void enableRegisterButton(boolean enable)
    {
        registerButton.setEnabled(enable);
    }
    
    /**
     * @param newText
     */
    public void setTrialStatusText(String newText)
    {
        trialStatus.setStringValue(newText);
        
    }

    /**
     * @param show
     */
    public void showTrialStatusText(boolean show)
    {
        // Showing adds the status field back into the window's content view, and hiding detaches
        // it from its superview, rather than toggling visibility.
        if (show)
            window.contentView().addSubview(trialStatus);
        else
            trialStatus.removeFromSuperview();
    }

    public void dismiss()
    {
        NSApplication.sharedApplication().stopModal();
    }

	/**
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return registeredNameTextField.stringValue();
	}

	/**
	 * @return Returns the companyName.
	 */
	public String getCompanyName() {
		return registeredCompanyTextField.stringValue();
	}

	/**
	 * @param inReturnCode The returnCode to set.
	 */
	public void setReturnCode(int inReturnCode) {
		returnCode = inReturnCode;
	}

/**
 * Moves focus to code field 1 to 5 by calling becomeFirstResponder on it; any other number does
 * nothing.
 */
public void selectField(int fieldNum) {
	switch(fieldNum)
    {
    case 1:
    	regCodeField1.becomeFirstResponder();
        break;
    case 2:
    	regCodeField2.becomeFirstResponder();
        break;
    case 3:
    	regCodeField3.becomeFirstResponder();
        break;
    case 4:
    	regCodeField4.becomeFirstResponder();
        break;
    case 5:
    	regCodeField5.becomeFirstResponder();
        break;
    }
}

/**
 * Numbers outside 1 to 5 are ignored and no field changes.
 */
public void setFieldText(int fieldNum, String newText) {
	switch(fieldNum)
    {
    case 1:
    	regCodeField1.setStringValue(newText);
        break;
    case 2:
    	regCodeField2.setStringValue(newText);
        break;
    case 3:
    	regCodeField3.setStringValue(newText);
        break;
    case 4:
    	regCodeField4.setStringValue(newText);
        break;
    case 5:
    	regCodeField5.setStringValue(newText);
        break;
    }
	
}
/**
 * Numbers outside 1 to 5 fall through the switch and yield an empty string rather than an error.
 */
public String getFieldText(int fieldNum) {
	switch(fieldNum)
    {
    case 1:
        return regCodeField1.stringValue();
    case 2:
    	return regCodeField2.stringValue();
    case 3:
    	return regCodeField3.stringValue();
    case 4:
    	return regCodeField4.stringValue();
    case 5:
    	return regCodeField5.stringValue();
    }
	return "";
}

	
}
