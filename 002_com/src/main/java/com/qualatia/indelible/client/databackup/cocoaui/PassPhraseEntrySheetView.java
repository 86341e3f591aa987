/*
 * Presents a sheet in which the user types a passphrase twice. show clears both secure fields,
 * hides the warning, focuses the first field and runs the sheet modally until dismiss stops the
 * loop, then returns the code the controller set through setReturnCode. show uses the outlets
 * directly, so they must already be connected when it is called. Button actions are forwarded to
 * the controller, which reads both entries through the getters.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.PassPhraseEntryController;
import com.qualatia.indelible.client.databackup.PassPhraseEntryModel;
import com.qualatia.indelible.client.databackup.PassPhraseEntryViewIF;

public class PassPhraseEntrySheetView implements PassPhraseEntryViewIF
{
    public com.apple.cocoa.application.NSPanel sheet;
    public com.apple.cocoa.application.NSSecureTextField passPhrase1;
    public com.apple.cocoa.application.NSSecureTextField passPhrase2;
    public com.apple.cocoa.application.NSButton setButton;
    public com.apple.cocoa.application.NSTextField passPhraseWarning;
    /**
     * show does not reset this field, so it returns the value from the last setReturnCode call.
     */
    int returnCode;
    PassPhraseEntryController controller;
    PassPhraseEntryModel model;


    public PassPhraseEntrySheetView()
    {
        super();
        controller = new PassPhraseEntryController(this);
    }
    
    public int show(NSWindow targetWindow)
    {
        // Each showing starts blank, so entries from a previous attempt never carry over.
        showPassPhraseWarning(false);
        passPhrase1.setStringValue("");
        passPhrase2.setStringValue("");
        // Puts the cursor in the first field, so typing starts there.
        sheet.makeFirstResponder(passPhrase1);
        NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
        // Blocks until dismiss calls stopModal.
        NSApplication.sharedApplication().runModalForWindow(targetWindow);
        NSApplication.sharedApplication().endSheet(sheet);
        sheet.orderOut(this);
        return returnCode;
    }

    
    public void cancelButtonPressed (Object sender) 
    {
        controller.cancelButtonPressed();
    }

    public void setButtonPressed (Object sender)
    {
        controller.setButtonPressed();
    }

    public void dismiss()
    {
         NSApplication.sharedApplication().stopModal();
    }

    public String getPassPhrase1()
    {
        return passPhrase1.stringValue();
    }
    
    public String getPassPhrase2()
    {
        return passPhrase2.stringValue();
    }
    
    public void showPassPhraseWarning(boolean show)
    {
        // The warning is shown by adding it to the content view and hidden by taking it out of its
        // superview, rather than by toggling its visibility.
        if (show)
        {
            sheet.contentView().addSubview(passPhraseWarning);
        }
        else
        {
            passPhraseWarning.removeFromSuperview();
        }
    }
    
    public void setReturnCode(int newReturnCode)
    {
        returnCode = newReturnCode;
    }
    
    public void setModel(PassPhraseEntryModel newModel) 
    {
        model = newModel;
        controller.setModel(model);
    }
}
