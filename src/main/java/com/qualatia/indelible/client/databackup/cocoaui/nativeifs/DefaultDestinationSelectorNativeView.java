/*
 * Joins a Cocoa sheet to a DefaultDestinationSelectorView built in the constructor. awakeFromNib
 * and the cancel and set buttons forward to the Java view, while native methods show the sheet
 * over a parent object, dismiss it and return the nested volume directory selector.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.DefaultDestinationSelectorView;

public class DefaultDestinationSelectorNativeView extends CocoaNativeObjectBase
{
	DefaultDestinationSelectorView javaView;
    
    public DefaultDestinationSelectorNativeView()
    {
        javaView = new DefaultDestinationSelectorView(this);
    }
    
    public native void showSheet(CocoaNativeObjectBase parent);
    public native void dismiss();
    
    public void awakeFromNib ()
    {
    	javaView.awakeFromNib();
    }
    
    public void cancelButtonPressed()
    {
    	javaView.cancelButtonPressed();
    }
    
    public void setButtonPressed()
    {
    	javaView.setButtonPressed();
    }
    
	public native VolumeDirectorySelectorNativeView getVolumeDirectoryNativeSelector();
	
	public DefaultDestinationSelectorView getDefaultDestinationSelectorView()
	{
		return(javaView);
	}
}
