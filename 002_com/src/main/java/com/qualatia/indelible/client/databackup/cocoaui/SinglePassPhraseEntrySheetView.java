/*
 * Cocoa sheet that asks for one pass phrase and blocks until it is answered. show clears the field
 * and the warning, attaches the sheet to the target window and runs a modal loop. OK and Cancel go
 * to the controller. dismiss stops that loop, after which show closes the sheet and returns
 * whatever setReturnCode last stored.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSSecureTextField;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.qualatia.indelible.client.databackup.SinglePassPhraseEntryController;
import com.qualatia.indelible.client.databackup.SinglePassPhraseEntryModel;
import com.qualatia.indelible.client.databackup.SinglePassPhraseEntryViewIF;

public class SinglePassPhraseEntrySheetView implements SinglePassPhraseEntryViewIF
{
	public NSPanel sheet;
	public NSSecureTextField passPhraseEntry;
	public NSButton okButton;
	public NSButton cancelButton;
	public NSTextField warningMessage;
	
	/**
	 * Value returned by show; it must be set through setReturnCode before dismiss ends the modal
	 * loop.
	 */
	int returnCode;
	SinglePassPhraseEntryController controller = new SinglePassPhraseEntryController(this);
	SinglePassPhraseEntryModel model;
	public SinglePassPhraseEntrySheetView()
	{
		
	}
	
	public void cancelButtonPressed(Object sender)
	{
		controller.cancelButtonPressed();
	}
	
	public void okButtonPressed(Object sender)
	{
		controller.okButtonPressed();
	}
	
	@Override
	public int show(NSWindow targetWindow)
	{
		showWarningMessage(false);
		passPhraseEntry.setStringValue("");
		NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
		NSApplication.sharedApplication().runModalForWindow(targetWindow);	// We're also modal for the main window
		// Runs only after stopModal ends the loop, so the sheet is closed and hidden only once an
		// answer exists.
		NSApplication.sharedApplication().endSheet(sheet);
		sheet.orderOut(this);
		return returnCode;
	}

	@Override
	public String getPassPhrase()
	{
		return passPhraseEntry.stringValue();
	}

	@Override
	public void dismiss()
	{
		NSApplication.sharedApplication().stopModal();
	}

	public void setReturnCode(int newReturnCode)
	{
		this.returnCode = newReturnCode;
	}

	@Override
	public void showWarningMessage(boolean show)
	{
		// The warning is hidden by detaching it from its superview and shown by adding it back to
		// the sheet's content view.
		if (show)
			sheet.contentView().addSubview(warningMessage);
		else
			warningMessage.removeFromSuperview();
	}

	public void setModel(SinglePassPhraseEntryModel newModel)
	{
		this.model = newModel;
		controller.setModel(model);
	}
}
