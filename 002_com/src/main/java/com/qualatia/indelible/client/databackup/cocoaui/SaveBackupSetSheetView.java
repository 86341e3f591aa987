/*
 * Asks for a backup-set name in a sheet, with two wordings chosen by the caller. A
 * SaveBackupSetController handles both buttons: it records a result through setResult and ends the
 * modal loop through dismiss. getBackupSetName then returns the edited name for result 0 and null
 * for anything else.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.SaveBackupSetController;
import com.qualatia.indelible.client.databackup.SaveBackupSetViewIF;

public class SaveBackupSetSheetView implements SaveBackupSetViewIF 
{
    public NSTextField nameBox;
    public NSTextField messageBox;
    public NSButton noButton;
    public NSWindow sheet;
    public NSButton yesButton;
    
    SaveBackupSetController controller = new SaveBackupSetController(this); 

    int result;
    
    /**
     * Prefills the name field. A user-requested save shows an enter-name message with OK and
     * Cancel; otherwise a save question with Yes and No is shown. The call blocks until dismiss.
     * For example, with result 0 the current contents of nameBox are returned, including any edits
     * made by the user; any other result yields null.
     */
    public String getBackupSetName(NSWindow targetWindow, String inName, boolean isUserRequested)
    {
    	setName(inName);
    	if (isUserRequested)
    	{
    		messageBox.setStringValue(Messages.getString("SaveBackupSetSheetView.EnterNameMessage")); //$NON-NLS-1$
    		noButton.setTitle(Messages.getString("SaveBackupSetSheetView.CancelStr")); //$NON-NLS-1$
       		yesButton.setTitle(Messages.getString("SaveBackupSetSheetView.OKStr")); //$NON-NLS-1$
    	}
    	else
    	{
    		messageBox.setStringValue(Messages.getString("SaveBackupSetSheetView.SaveBackupSetQuestionMessage")); //$NON-NLS-1$
    		noButton.setTitle(Messages.getString("SaveBackupSetSheetView.NoStr")); //$NON-NLS-1$
       		yesButton.setTitle(Messages.getString("SaveBackupSetSheetView.YesStr")); //$NON-NLS-1$
    	}
    	NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
		NSApplication.sharedApplication().runModalForWindow(targetWindow);
    	NSApplication.sharedApplication().endSheet(sheet);
    	sheet.orderOut(this);
    	if (result == 0)
    		return getName();
    	else
    		return null;
    }
    public void noButtonPressed(Object sender)
    {
    	controller.noButtonPressed();
    }
    
    public void yesButtonPressed(Object sender)
    {
    	controller.yesButtonPressed();
    }
    
    public String getName()
    {
    	return nameBox.stringValue();
    }
    public void setName(String name)
    {
    	nameBox.setStringValue(name);
    }
    
    /**
     * Stops the modal loop that getBackupSetName is blocked in.
     */
    public void dismiss()
    {
        NSApplication.sharedApplication().stopModal();
    }

    /**
     * 0 means accept; getBackupSetName treats every other value as a refusal.
     */
    public void setResult(int newResult)
    {
    	result = newResult;
    }
}
