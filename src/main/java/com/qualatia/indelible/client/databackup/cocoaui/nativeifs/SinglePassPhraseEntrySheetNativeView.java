/*
 * Creates a SinglePassPhraseEntrySheetView bound to this object and forwards OK and cancel presses
 * to it. Native methods show the sheet over a parent window, set the hint, read the entered pass
 * phrase, show or hide a warning and dismiss.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.SinglePassPhraseEntrySheetView;

public class SinglePassPhraseEntrySheetNativeView extends CocoaNativeObjectBase
{
	SinglePassPhraseEntrySheetView javaView;
	public SinglePassPhraseEntrySheetNativeView()
	{
		javaView = new SinglePassPhraseEntrySheetView(this);
	}
	/**
	 * Left empty, so nib loading triggers nothing on the Java view.
	 */
	public void awakeFromNib()
	{
	}
	public void cancelButtonPressed()
	{
		javaView.cancelButtonPressed();
	}
	public void okButtonPressed()
	{
		javaView.okButtonPressed();
	}
	public native void showSheet(CocoaNativeObjectBase parentWindow);
	public native void setHint(String hint);
	/**
	 * The pass phrase comes back from the native side as a String.
	 */
	public native String getPassPhrase();
	public native void dismiss();
	public native void showWarningMessage(boolean show);
	public SinglePassPhraseEntrySheetView getSinglePassPhraseEntrySheet()
	{
		return javaView;
	}

}
