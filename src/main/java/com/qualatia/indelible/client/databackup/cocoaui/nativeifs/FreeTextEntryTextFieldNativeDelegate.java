/*
 * Native partner of an existing FreeTextEntryTextFieldDelegate: it reads the field's string
 * natively and passes text changes back to that delegate.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.FreeTextEntryTextFieldDelegate;

public class FreeTextEntryTextFieldNativeDelegate extends CocoaNativeObjectBase
{
	FreeTextEntryTextFieldDelegate javaView;
	
	public FreeTextEntryTextFieldNativeDelegate(FreeTextEntryTextFieldDelegate javaView)
	{
		this.javaView = javaView;
		// The field is set first, so the delegate is already stored when init runs.
		init();
	}
	
	public native void init();
	
	public native String stringValue();
	
	public void textDidChange()
	{
		javaView.textDidChange();
	}
}
