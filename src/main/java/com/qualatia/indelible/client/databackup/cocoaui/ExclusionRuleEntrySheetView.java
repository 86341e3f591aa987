/*
 * Runs a modal sheet that collects one exclusion rule. showSheet clears the field, disables Add
 * and attaches the sheet. It then blocks in a modal loop until Add or Cancel calls dismiss. After
 * that it ends and hides the sheet, returning the text only if Add was pressed, otherwise null.
 * Text-change callbacks keep Add enabled only while the field is non-empty.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSNotification;

public class ExclusionRuleEntrySheetView 
{
	public NSWindow exclusionRuleEntrySheet;
	public NSButton addButton;
	public NSButton cancelButton;
	public NSTextField exclusionRuleText;
	
	public void awakeFromNib()
	{
		// Making this object the field's delegate is what routes the controlText callbacks here.
		exclusionRuleText.setDelegate(this);
	}
	
	public String showSheet(NSWindow targetWindow)
	{
		exclusionRuleEntrySheet.delegate();
		exclusionRuleText.setStringValue("");
		enableAddButton(false);
		// Reset so an Add from an earlier showing doesn't carry over.
		ruleEntered = false;
		
		NSApplication.sharedApplication().beginSheet(exclusionRuleEntrySheet, targetWindow, this, null, this);
		// Blocks here until dismiss calls stopModal.
		NSApplication.sharedApplication().runModalForWindow(targetWindow);
		NSApplication.sharedApplication().endSheet(exclusionRuleEntrySheet);
		exclusionRuleEntrySheet.orderOut(this);
		if (ruleEntered)
			return getExclusionRuleText();
		return null;
	}

	public void addButtonPressed(Object sender)
	{
		ruleEntered = true;
		dismiss();
	}
	
	public void cancelButtonPressed(Object sender)
	{
		dismiss();
	}
	
	public void controlTextDidChange(NSNotification aNotification)
	{
		// Empty text disables Add, so Add cannot return an empty rule.
		enableAddButton(exclusionRuleText.stringValue().length() > 0);
	}
	
	public void controlTextDidBeginEditing(NSNotification aNotification)
	{
		enableAddButton(exclusionRuleText.stringValue().length() > 0);
	}
	
	public String getExclusionRuleText()
	{
		return exclusionRuleText.stringValue();
	}
	
	public void enableAddButton(boolean enable)
	{
		addButton.setEnabled(enable);
	}
	
	public void dismiss()
	{
		NSApplication.sharedApplication().stopModal();
	}

	boolean ruleEntered;
}
