/*
 * Cocoa sheet view for entering a single pass phrase; button actions are forwarded to a
 * SinglePassPhraseEntryController that was built with this view. show attaches the sheet to a
 * window and blocks in a modal loop until dismiss stops it. It then returns whatever code
 * setReturnCode last stored.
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
	public NSButton cancelButton;
	public NSButton okButton;
	public NSSecureTextField passPhraseEntry;
	public NSTextField hintDisplay;
	public NSPanel sheet;
	public NSTextField warningMessage;
	
	int returnCode;
	
	SinglePassPhraseEntryController controller = new SinglePassPhraseEntryController(this);
	SinglePassPhraseEntryModel   model;
	
	public void cancelButtonPressed(Object sender)
	{
		controller.cancelButtonPressed();
	}

	public void okButtonPressed(Object sender)
	{
		controller.okButtonPressed();
	}

	public int show(NSWindow targetWindow)
	{
		// Each showing starts with the warning hidden and an empty entry field, so text from an
		// earlier attempt is not carried over.
		showWarningMessage(false);
		passPhraseEntry.setStringValue("");
		NSApplication.sharedApplication().beginSheet(sheet, targetWindow, this, null, this);
		// Blocks here until dismiss calls stopModal; endSheet and orderOut then detach and hide
		// the sheet.
		NSApplication.sharedApplication().runModalForWindow(targetWindow);
		NSApplication.sharedApplication().endSheet(sheet);
		sheet.orderOut(this);
		return returnCode;
	}
	
	public void setHint(String hint)
	{
		hintDisplay.setStringValue(hint);
	}

	public String getPassPhrase()
    {
    	return passPhraseEntry.stringValue();
    }
	
	public void dismiss()
	{
		NSApplication.sharedApplication().stopModal();
	}
	
	public void setReturnCode(int newReturnCode)
	{
		returnCode = newReturnCode;
    }	
	
	public void showWarningMessage(boolean show)
	{
		// The warning is shown by adding it to the sheet's content view and hidden by removing it
		// from its superview, rather than by toggling its visibility.
		if (show)
			sheet.contentView().addSubview(warningMessage);
		else
			warningMessage.removeFromSuperview();
	}

	@Override
	public void setModel(SinglePassPhraseEntryModel newModel)
	{
		model = newModel;
		controller.setModel(model);
	}
}
