/*
 * Native partner of an existing NumberEntryTextFieldDelegate: the field's string is read and
 * written natively, and text changes are passed back to that delegate.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.NumberEntryTextFieldDelegate;

public class NumberEntryTextFieldNativeDelegate extends CocoaNativeObjectBase
{
	NumberEntryTextFieldDelegate javaView;
	
	public NumberEntryTextFieldNativeDelegate(NumberEntryTextFieldDelegate javaView)
	{
		this.javaView = javaView;
		// Runs after the field is set.
		init();
	}
	
	public native void init();
	
	public native String stringValue();
	public native void setStringValue(String stringValue);
	public void textDidChange()
	{
		javaView.textDidChange();
	}
}
