/*
 * A modal sheet that asks for a passphrase twice and an optional hint. The controller handles the
 * button presses, reads the fields through the getters, toggles the warning, and finally calls
 * setReturnCode and dismiss. show blocks until dismiss stops the modal loop, then returns the code
 * set last.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSecureTextField;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.PassPhraseEntryController;
import com.qualatia.indelible.client.databackup.PassPhraseEntryModel;
import com.qualatia.indelible.client.databackup.PassPhraseEntryViewIF;

public class PassPhraseEntrySheetView implements PassPhraseEntryViewIF {
    public NSTextField hintField;
    public NSPanel sheet;
    public NSSecureTextField passPhrase1;
    public NSSecureTextField passPhrase2;
    public NSTextField passPhraseWarning;
    public NSButton setButton;
    int returnCode;

    PassPhraseEntryController controller;
    PassPhraseEntryModel model;
    
    public PassPhraseEntrySheetView()
    {
        controller = new PassPhraseEntryController(this);
    }
    
    /**
     * The warning is hidden and all three fields are cleared on every call, so nothing typed
     * earlier carries over. runModalForWindow blocks here until dismiss calls stopModal. Only then
     * are the sheet ended and hidden.
     */
    public int show(NSWindow targetWindow)
    {
        showPassPhraseWarning(false);
        hintField.setStringValue("");
        passPhrase1.setStringValue("");
        passPhrase2.setStringValue("");
        
        sheet.makeFirstResponder(passPhrase1);
        NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
        NSApplication.sharedApplication().runModalForWindow(targetWindow);
        NSApplication.sharedApplication().endSheet(sheet);
        sheet.orderOut(this);
        // returnCode is not reset at the start of show, so it holds whatever value was last passed
        // to setReturnCode.
        return returnCode;
    }
    
    public void cancelButtonPressed(Object sender)
    {
        controller.cancelButtonPressed();
    }
    
    public void setButtonPressed(Object sender)
    {
        controller.setButtonPressed();
    }
    
    public void dismiss()
    {
        NSApplication.sharedApplication().stopModal();
    }
    
    public String getPassPhrase1()
    {
        return(passPhrase1.stringValue());
    }
    
    public String getPassPhrase2()
    {
        return(passPhrase2.stringValue());
    }
    
    public String getHint()
    {
        return(hintField.stringValue());
    }
    
    /**
     * The warning is shown by adding it to the sheet's content view and hidden by removing it from
     * its superview.
     */
    public void showPassPhraseWarning(boolean show)
    {
        if (show)
            sheet.contentView().addSubview(passPhraseWarning);
        else
            passPhraseWarning.removeFromSuperview();
    }
	/**
	 * @param newReturnCode The returnCode to set.
	 */
	public void setReturnCode(int newReturnCode) {
		this.returnCode = newReturnCode;
	}

    public void setModel(PassPhraseEntryModel newModel)
    {
        this.model = newModel;
        controller.setModel(this.model);
    }
}
