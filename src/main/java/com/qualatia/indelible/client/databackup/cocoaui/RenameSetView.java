/*
 * Shows a sheet for typing a new name and forwards the text field's action and both buttons to a
 * RenameSetController. show() puts focus in the name field and resets the controller before
 * attaching the panel, then runs a modal loop on the parent window until dismiss() calls
 * stopModal; the panel is then closed and the value last given to setReturnCode is returned.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.RenameSetController;
import com.qualatia.indelible.client.databackup.RenameSetModel;
import com.qualatia.indelible.client.databackup.RenameSetViewIF;

public class RenameSetView implements RenameSetViewIF
{
    public NSPanel      panel;
    public NSButton     cancelButton;
    public NSTextField  nameEntryField;
    public NSButton     renameButton;
    private RenameSetController controller = new RenameSetController(this);
    
    /**
     * Starts at 0 and is not cleared between showings, so show() returns the last value set.
     */
    private int returnCode;
    
    public int show(NSWindow iWindow)
    {
        // Focus is set before the sheet appears, so typing goes straight into the name field.
        panel.makeFirstResponder(nameEntryField);
        controller.reset();
        NSApplication.sharedApplication().beginSheet(panel, iWindow, this, null, this);
        NSApplication.sharedApplication().runModalForWindow(iWindow); // Fake a modal sheet by running modal for the parent window
        NSApplication.sharedApplication().endSheet(panel);
        panel.orderOut(this);
        return returnCode;
    }

    public void dismiss()
    {
        NSApplication.sharedApplication().stopModal();        
    }

    public void setReturnCode(int newReturnCode)
    {
        returnCode = newReturnCode;
    }

    public void cancelButtonPressed(Object sender) {
        
        controller.cancelButtonPressed();
    }

    public void nameTextAction(Object sender) {
        controller.nameTextAction();
    }

    
    public void renameButtonPressed(Object sender)
    {
        controller.renameButtonPressed();

    }
    
    public void setName(String name)
    {
        nameEntryField.setStringValue(name);
    }
    
    public String getName()
    {
        return nameEntryField.stringValue();
    }
    
    public void enableRenameButton(boolean enable)
    {
        renameButton.setEnabled(enable);
    }
    
    public void setModel(RenameSetModel model)
    {
        controller.setModel(model);
    }
}
