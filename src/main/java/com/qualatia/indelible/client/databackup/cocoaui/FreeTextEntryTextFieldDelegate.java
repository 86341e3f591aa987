/*
 * Watches one text field and tells a client about each edit, labelled with a field name, as either
 * entered text or an emptied field.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSNotification;
import com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF;

public class FreeTextEntryTextFieldDelegate {
	NSTextField textField;
	String fieldName;
	TextEmptyFullNotificationIF client;
	public FreeTextEntryTextFieldDelegate(NSTextField numberField, String inFieldName, TextEmptyFullNotificationIF inClient)
	{
		textField = numberField;
		fieldName = inFieldName;
		client = inClient;
		// Registers itself as the field's delegate so that Cocoa calls controlTextDidChange on
		// each edit.
		numberField.setDelegate(this);
	}
	
	public void controlTextDidChange(NSNotification aNotification)
	{
		String curText = textField.stringValue();
		// Any non-empty text, even a single space, counts as entered; only a zero-length string is
		// reported as empty.
		if (curText.length() > 0)
			client.textEntered(fieldName, curText);
		else
			client.fieldEmpty(fieldName);
	}
}
