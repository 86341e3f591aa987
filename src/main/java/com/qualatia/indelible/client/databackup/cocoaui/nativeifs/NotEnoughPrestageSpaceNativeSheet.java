/*
 * Native half of an existing NotEnoughPrestageSpaceSheet. Native methods set up, load, show and
 * dismiss the sheet, with showSheet also taking a dvID string, and the abort, change disc, check
 * space and partially fill buttons forward to the Java sheet.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.NotEnoughPrestageSpaceSheet;

public class NotEnoughPrestageSpaceNativeSheet extends CocoaNativeObjectBase
{
	NotEnoughPrestageSpaceSheet javaView;
	
	public NotEnoughPrestageSpaceNativeSheet(NotEnoughPrestageSpaceSheet javaView)
	{
		this.javaView = javaView;
	}
	public native void init();
	public native void showSheet(CocoaNativeObjectBase parent, String dvID);
	public native void loadNib();
	
	public native void dismiss();
	public void abortButtonPressed()
	{
		javaView.abortButtonPressed();
	}
	public void changeDiscButtonPressed()
	{
	    javaView.changeDiscButtonPressed();	
	}
	public void checkSpaceButtonPressed()
	{
	    javaView.checkSpaceButtonPressed();	
	}
	public void partiallyFillDiscButtonPressed()
	{
	    javaView.partiallyFillDiscButtonPressed();	
	}
}
