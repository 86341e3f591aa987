/*
 * Text field delegate for one four-character registration code field. Each edit either goes to the
 * controller as a paste, when the text grew by more than one character, or is filtered. Filtering
 * keeps digits and uppercase letters, uppercases lowercase letters and drops anything else. More
 * than four raw characters revert the field to the last full text. The controller then gets
 * textEntered, plus fieldFull at exactly four characters, or fieldEmpty.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.RegistrationInfoEntryController;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.RegCodeEntryTextFieldNativeDelegate;

public class RegCodeEntryTextFieldDelegate
{
	RegCodeEntryTextFieldNativeDelegate nativeView;
	RegistrationInfoEntryController	client;
	String fieldName;
	String fullText;
	/**
	 * Last accepted text, compared on each edit to detect a paste.
	 */
	String prevText =  "";
	
	public RegCodeEntryTextFieldDelegate(String inFieldName, RegistrationInfoEntryController inClient)
	{
		nativeView = new RegCodeEntryTextFieldNativeDelegate(this);
		fieldName = inFieldName;
		client = inClient;
	}
	
	public void controlTextDidChange()
	{
		String curText = nativeView.stringValue();
		boolean needsChange = false;
		StringBuffer newTextBuf = null;
		
		
		// Example: from "" a paste of "AB12" gives length 4 > 0 + 1, so the whole text goes to
		// regCodePasted. prevText is not updated on this path.
		if (curText.length() > prevText.length() + 1)
		{
			// Ok, this is a paste.
			client.regCodePasted(curText);
			return;
		}
		
		for (int curCharNum = 0; curCharNum < curText.length(); curCharNum++)
		{
			char curChar = curText.charAt(curCharNum);
			if (Character.isDigit(curChar) || Character.isUpperCase(curChar))
			{
				if (needsChange)
					newTextBuf.append(curChar);
			}
			else
			{
				if (!needsChange)
				{
					needsChange = true;
					if (curCharNum > 0)
						newTextBuf = new StringBuffer(curText.substring(0, curCharNum));
					else
						newTextBuf = new StringBuffer();
				}
				// Lowercase letters are kept as uppercase after the buffer is seeded; other
				// characters are dropped.
				if (Character.isLowerCase(curChar))
				{
					newTextBuf.append(Character.toUpperCase(curChar));
				}
			}
		}
		// Tested on the raw text before filtering. Example: "AB12C" reverts to the stored "AB12",
		// or to "" if the field was never full.
		if (curText.length() > 4)
		{
			needsChange = true;
			if (fullText == null)
				fullText = "";
			newTextBuf = new StringBuffer(fullText);	// Don't allow the field to change if we already have 4 characters in it.
		}
		if (needsChange)
		{
			curText = newTextBuf.toString();
			nativeView.setStringValue(curText);
		}
		
		if (curText.length() > 0)
		{
			client.textEntered(fieldName, curText);
			if (curText.length() == 4)
			{
				client.fieldFull(fieldName, curText);
				// Saved so that later overlong input can revert to it.
				fullText = curText;
			}
		}
		else
		{
			client.fieldEmpty(fieldName);
		}
		prevText = curText;
	}
	
	public RegCodeEntryTextFieldNativeDelegate getNativeView()
	{
		return nativeView;
	}
}
