/*
 * Watches a text field and tells the client, under this delegate's field name, either the current
 * text or that the field is empty, after each change.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.TextEmptyFullNotificationIF;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.FreeTextEntryTextFieldNativeDelegate;

public class FreeTextEntryTextFieldDelegate 
{
	/**
	 * The native delegate is created in the field initializer, so it receives this object before
	 * fieldName and client are assigned.
	 */
	FreeTextEntryTextFieldNativeDelegate nativeView = new FreeTextEntryTextFieldNativeDelegate(this);
	String fieldName;
	TextEmptyFullNotificationIF client;
	
	public FreeTextEntryTextFieldDelegate(String fieldName, TextEmptyFullNotificationIF client)
	{
		this.fieldName = fieldName;
		this.client = client;
	}
	
	public void textDidChange()
	{
		String curText = nativeView.stringValue();
		// Any non-empty text, even a single space, counts as entered.
		if (curText.length() > 0)
			client.textEntered(fieldName, curText);
		else
			client.fieldEmpty(fieldName);
	}

	public FreeTextEntryTextFieldNativeDelegate getNativeView()
	{
		return nativeView;
	}
}
