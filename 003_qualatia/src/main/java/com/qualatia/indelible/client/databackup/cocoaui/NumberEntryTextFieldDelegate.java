/*
 * Keeps a native text field digits-only and reports its contents to a listener. The native
 * delegate created in the constructor calls textDidChange on each edit. That method strips every
 * non-digit and writes the cleaned text back only when something was removed. It then tells the
 * client, tagged with the field name so one client can watch several fields, whether the field now
 * holds text or is empty.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.NumberEntryTextFieldNativeDelegate;

public class NumberEntryTextFieldDelegate
{
	NumberEntryTextFieldNativeDelegate nativeView;
	TextEmptyFullNotificationIF client;
	String fieldName;
	
	public NumberEntryTextFieldDelegate(String inFieldName, TextEmptyFullNotificationIF inClient)
	{
		nativeView = new NumberEntryTextFieldNativeDelegate(this);
		fieldName = inFieldName;
		client = inClient;
	}
	
	public void textDidChange()
	{
		String curText = nativeView.stringValue();
		boolean needsChange = false;
		StringBuffer newTextBuf = null;
		
		// The buffer stays null until the first non-digit, when it is seeded with the digits
		// before it; later digits are appended only from then on. Example: "12a3" passes 1 and 2,
		// seeds "12" at index 2, appends 3, giving "123".
		for (int curCharNum = 0; curCharNum < curText.length(); curCharNum++)
		{
			char curChar = curText.charAt(curCharNum);
			if (Character.isDigit(curChar))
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
			}
		}
		if (needsChange)
		{
			curText = newTextBuf.toString();
			nativeView.setStringValue(curText);
		}
		// A null client is allowed; the field is still filtered but nobody is told.
		if (client != null)
		{
			if (curText.length() > 0)
			{
				client.textEntered(fieldName, curText);
			}
			else
			{
				client.fieldEmpty(fieldName);
			}
		}
	}
	
	public NumberEntryTextFieldNativeDelegate getNativeView()
	{
		return nativeView;
	}
}
