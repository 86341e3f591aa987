/*
 * Joins a Cocoa pass phrase sheet to a PassPhraseEntrySheetView built in the constructor. The
 * cancel and set buttons forward to it, and native methods show and dismiss the sheet, read the
 * two pass phrase fields and the hint, and toggle a warning.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.PassPhraseEntrySheetView;

public class PassPhraseEntrySheetNativeView extends CocoaNativeObjectBase
{
	PassPhraseEntrySheetView javaView;
	
	public PassPhraseEntrySheetNativeView()
	{
		super();
		javaView = new PassPhraseEntrySheetView(this);
	}
	
    public void awakeFromNib ()
    { 
    	
    }
    
    public void cancelButtonPressed()
    {
    	javaView.cancelButtonPressed();
    }
    
    public void setButtonPressed()
    {
    	javaView.setButtonPressed();
    }
    
    public native void show(CocoaNativeObjectBase parent);
    public native void dismiss();
    public native String getPassPhrase1();
    public native String getPassPhrase2();
    public native String getHint();
    public native void showPassPhraseWarning(boolean show);
    
    public PassPhraseEntrySheetView getPassPhraseEntrySheet()
    {
        return(javaView);
    }
}
