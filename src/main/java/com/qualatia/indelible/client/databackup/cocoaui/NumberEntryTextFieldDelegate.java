/*
 * Keeps a text field digits-only. On every edit it strips any non-digit characters, then tells an
 * optional client whether the field now holds digits or is empty, identifying the field by
 * fieldName. The constructor registers the object as the field's delegate, so the calls start as
 * soon as it is built.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSNotification;
import com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF;

public class NumberEntryTextFieldDelegate
{

	NSTextField numberField;
	String fieldName;
    TextEmptyFullNotificationIF client;
	
	public NumberEntryTextFieldDelegate(NSTextField numberField, String inFieldName, TextEmptyFullNotificationIF inClient)
	{
		this.numberField  = numberField;
		this.fieldName = inFieldName;
		this.client = inClient;
		numberField.setDelegate(this);
	}
	
	public void controlTextDidChange(NSNotification aNotification)
	{
		String curText = numberField.stringValue();
		boolean needsChange = false;
		StringBuffer newTextBuf = null;
		// The buffer is created at the first non-digit and seeded with the digits before it; later
		// digits are appended and non-digits dropped. For example, "12a3" gives "123".
		for (int curCharNum = 0; curCharNum < curText.length(); curCharNum++)
		{
			char curChar = curText.charAt(curCharNum);
			if (Character.isDigit(curChar))
			{
				if (needsChange)
				{
					newTextBuf.append(curChar);
				}
			}
			else
			{
				if (needsChange == false)
				{
					needsChange  = true;
					if (curCharNum > 0)
						newTextBuf = new StringBuffer(curText.substring(0, curCharNum));
					else
						newTextBuf = new StringBuffer();
				}					 
			}
		}
		if (needsChange)
		{
			curText = newTextBuf.toString();
			// The field is written back only when something was removed, so plain digit input is
			// left alone.
			numberField.setStringValue(curText);
		}
		// The client may be null; when one is set, it receives the cleaned text, or an empty
		// notice if nothing remains.
		if (client != null)
		{
			if (curText.length() > 0)
				client.textEntered(fieldName, curText);
			else
                client.fieldEmpty(fieldName);
		}
	}
}
