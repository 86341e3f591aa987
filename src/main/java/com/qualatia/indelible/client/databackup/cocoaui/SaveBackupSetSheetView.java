/*
 * Modal sheet that asks for a backup set name and returns it, or null when the user declines.
 * getBackupSetName fills in the name, message, button titles and layout, then runs a modal loop
 * until dismiss stops it. After the loop ends it reads the value that setResult stored. Button
 * actions go to a SaveBackupSetController built with this view.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSPoint;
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
	/**
	 * Starts at 0 and keeps its last value across calls; 0 makes getBackupSetName return the typed
	 * name, and any other value makes it return null.
	 */
	int result;
	
	public String getBackupSetName(NSWindow targetWindow, String inName, boolean isUserRequested)
	{
		setName(inName);
		// A user request reads as an enter-name prompt with Cancel and OK; otherwise the sheet
		// asks a yes/no save question.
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
		// Titles differ in length, so the no button is resized and placed 20 points left of the
		// yes button: with yes at x 300 and no 80 wide, no lands at x 200.
		noButton.sizeToFit();
		noButton.setFrameOrigin(new NSPoint(yesButton.frame().x() - 20.0f - noButton.frame().width(), noButton.frame().y()));
		NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
		// Blocks here until dismiss calls stopModal; the sheet is then closed and hidden before
		// the result is read.
		NSApplication.sharedApplication().runModalForWindow(targetWindow);
		NSApplication.sharedApplication().endSheet(sheet);
		sheet.orderOut(this);
		if (result == 0)
		{
			return getName();
		}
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

	public void dismiss()
	{
		NSApplication.sharedApplication().stopModal();
	}

	public void setResult(int newResult)
	{
		result = newResult;
	}
}
