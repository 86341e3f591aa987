/*
 * Shows a modal sheet with a message about insufficient prestage space and reports which of four
 * buttons the user pressed.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;

public class NotEnoughPrestageSpaceSheet
{
	public NSWindow sheet;
	public NSTextField messageText;
    /**
     * Button codes: 0 partially fill disc, 1 abort, 2 check space, 3 change disc.
     */
    private int      result;
	public NotEnoughPrestageSpaceSheet()
	{
		
	}

	public void awakeFromNib()
	{
	}

	public int showSheet(NSWindow targetWindow, String message)
	{
		// The nib is loaded on the first showing.
		if (sheet == null)
			loadNib();
		messageText.setStringValue(message);
		NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
		// Blocks until a button handler sets result and calls dismiss().
		NSApplication.sharedApplication().runModalForWindow(targetWindow);    // Cocoa sets up a new event loop for the modal window
		NSApplication.sharedApplication().endSheet(sheet);
		sheet.orderOut(this);   // Get the window out of here
		
		return result;
	}
	
	public void loadNib()
	{
		NSApplication.loadNibNamed("NotEnoughPrestageSpaceSheet.nib", this);
	}

	public void abortButtonPressed(Object sender)
	{
		result = 1;
		dismiss();
	}

	public void changeDiscButtonPressed(Object sender)
	{
		result = 3;
		dismiss();
	}

	public void checkSpaceButtonPressed(Object sender)
	{
		result = 2;
		dismiss();
	}

	public void partiallyFillDiscButtonPressed(Object sender)
	{
		result = 0;
		dismiss();
	}

	public void dismiss()
	{
		NSApplication.sharedApplication().stopModal();
	}

}
