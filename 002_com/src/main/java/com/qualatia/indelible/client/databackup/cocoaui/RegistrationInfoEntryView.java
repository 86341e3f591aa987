/*
 * Runs a registration sheet with five code-entry fields, each watched by a
 * RegCodeEntryTextFieldDelegate that reports to the controller. show reads the registration status
 * from the model and sets the trial label and trial button to match. It then blocks in a modal
 * loop until dismiss stops it, and returns the code the controller left through setReturnCode. The
 * trial label is shown or hidden by attaching it to, or detaching it from, the window's content
 * view.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.RegistrationInfoEntryController;
import com.qualatia.indelible.client.databackup.RegistrationInfoEntryModel;
import com.qualatia.indelible.client.databackup.RegistrationInfoEntryViewIF;

import java.rmi.RemoteException;
import java.text.MessageFormat;

public class RegistrationInfoEntryView implements
		RegistrationInfoEntryViewIF
{
	public NSWindow window;
	public NSButton cancelButton, registerButton, trialButton;
	public NSTextField registeredNameTextField, registeredCompanyTextField;
	public NSTextField trialStatus;
	public NSTextField regCodeField1, regCodeField2, regCodeField3, regCodeField4, 
			regCodeField5;
	
	RegistrationInfoEntryController controller = new RegistrationInfoEntryController(this);
	RegistrationInfoEntryModel model;
	RegCodeEntryTextFieldDelegate field1Delegate, field2Delegate, field3Delegate, 
			field4Delegate, field5Delegate;
	
	/**
	 * Starts at 0 and is not cleared by show, so a value set during an earlier showing carries
	 * over unless the controller sets it again.
	 */
	int returnCode;
	
	public RegistrationInfoEntryView()
	{
		super();
	}
	
    /**
     * Each delegate gets its field number as a string ("1" to "5") and the controller. The
     * register button starts disabled until enableRegisterButton(true) is called.
     */
    public void awakeFromNib()
    {
        field1Delegate = new RegCodeEntryTextFieldDelegate(regCodeField1, "1", controller);
        field2Delegate = new RegCodeEntryTextFieldDelegate(regCodeField2, "2", controller);
        field3Delegate = new RegCodeEntryTextFieldDelegate(regCodeField3, "3", controller);
        field4Delegate = new RegCodeEntryTextFieldDelegate(regCodeField4, "4", controller);
        field5Delegate = new RegCodeEntryTextFieldDelegate(regCodeField5, "5", controller);
        registerButton.setEnabled(false);
    }
    
	/**
	 * setModel must have been called first, because the model is read straight away.
	 */
	public int show(NSWindow targetWindow)
	{
		// The label is hidden first, so it appears only for status 1 or 2; any other status leaves
		// it hidden.
		showTrialStatusText(false);
		try
		{
			// 1: trial in progress
			if (model.getRegistrationStatus() == 1)
			{
				// The remaining-day count is boxed and placed into the localized message pattern.
				String trialStatusString = MessageFormat.format(Messages.getString("RegistrationInfoEntryView.5"), new Integer(model.getTrialDaysRemaining())); //$NON-NLS-1$
				setTrialStatusText(trialStatusString);
				showTrialStatusText(true);
			}
			// 2: trial has ended
			if (model.getRegistrationStatus() == 2)
			{
				String trialStatusString = Messages.getString("RegistrationInfoEntryView.6"); //$NON-NLS-1$
				setTrialStatusText(trialStatusString);
				// The trial button is disabled only when the trial has ended; nothing here enables
				// it again for the other statuses.
				enableTrialButton(false);
				showTrialStatusText(true);
			}
		}
		catch (RemoteException e)
		{
			// If the remote status call fails, the trace is printed and the sheet is still shown.
			e.printStackTrace();
		}
		
		NSApplication.sharedApplication().beginSheet(window, targetWindow, this, null, this);
	    // Blocks until dismiss calls stopModal; returnCode is read only after that.
	    NSApplication.sharedApplication().runModalForWindow(targetWindow);

	    NSApplication.sharedApplication().endSheet(window);
	    window.orderOut(this);
		return returnCode;
	}
	
	public void cancelButtonPressed(Object sender)
	{
		controller.cancelButtonPressed();
	}
	
    public void registerButtonPressed(Object sender)
	{
    	controller.registerButtonPressed();
	}

	public void trialButtonPressed(Object sender)
	{
		controller.trialButtonPressed();
	}
	public void setModel(RegistrationInfoEntryModel inModel)
	{
		model = inModel;
		controller.setModel(model);
	}
	@Override
	public void enableTrialButton(boolean enable)
	{
		trialButton.setEnabled(enable);
	}

    public void enableRegisterButton(boolean enable)
    {
        registerButton.setEnabled(enable);
    }

		
	public void setTrialStatusText(String newText)
	{
		trialStatus.setStringValue(newText);
	}
	
	/**
	 * Shows the label by adding it back to the content view and hides it by removing it from its
	 * superview.
	 */
	public void showTrialStatusText(boolean show)
	{
		if (show)
			window.contentView().addSubview(trialStatus);
		else
			trialStatus.removeFromSuperview();
	}
	

	@Override
	public void dismiss()
	{
		NSApplication.sharedApplication().stopModal();

	}
	
	public String getUserName()
	{
		return registeredNameTextField.stringValue();
	}
	
	public String getCompanyName()
	{
		return registeredCompanyTextField.stringValue();
	}

	@Override
	public void setReturnCode(int inReturnCode)
	{
		returnCode = inReturnCode;
	}

	/**
	 * Field numbers outside 1 to 5 are ignored.
	 */
	public void selectField(int fieldNum)
	{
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

	public void setFieldText(int fieldNum, String newText)
	{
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
	 * A field number outside 1 to 5 gives an empty string.
	 */
	public String getFieldText(int fieldNum)
	{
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

    public void purchaseButtonPressed(Object sender)
    {
        controller.purchaseButtonPressed();
    }
}
