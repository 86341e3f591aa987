/*
 * Wraps a registration-code text field. Native code backs stringValue and setStringValue, and
 * controlTextDidChange forwards to a RegCodeEntryTextFieldDelegate, which is stored before init()
 * runs.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.RegCodeEntryTextFieldDelegate;

public class RegCodeEntryTextFieldNativeDelegate extends CocoaNativeObjectBase
{
	RegCodeEntryTextFieldDelegate javaView;
	
	public RegCodeEntryTextFieldNativeDelegate(RegCodeEntryTextFieldDelegate javaView)
	{
		this.javaView = javaView;
		init();
	}
	
	public native void init();
	public void controlTextDidChange()
	{
		javaView.controlTextDidChange();
	}
	public native String stringValue(); 
	public native void setStringValue(String newVal);
}
