/*
 * Joins a Cocoa progress sheet to an InventoryParseProgressView built in the constructor. Only the
 * abort button is forwarded, while native methods set the progress range, value and status text
 * and show or dismiss the sheet over a parent.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.InventoryParseProgressView;

public class InventoryParseProgressNativeView extends CocoaNativeObjectBase
{
	InventoryParseProgressView javaView;
	
	public InventoryParseProgressNativeView()
	{
		javaView = new InventoryParseProgressView(this);
	}
	
    /**
     * Empty, so nothing is forwarded when the nib loads.
     */
    public void awakeFromNib ()
    {
    	
    }
    
    public void abortButtonPressed()
    {
    	javaView.abortButtonPressed();
    }
    
    public native void setProgressMaxValue(double max);
    public native void setProgressMinValue(double min);
    public native void setStatusText(String statusText);
    public native void setProgressValue(double value);
    public native void show(CocoaNativeObjectBase parent);
    public native void dismiss();
    public InventoryParseProgressView getInventoryParseProgressSheet()
    {
        return(javaView);
    }

}
