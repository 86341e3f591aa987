/*
 * Creates a VolumeDirectorySelectorView bound to this object and forwards awakeFromNib and the
 * select and clear presses to it. Native methods run a directory chooser, toggle both buttons, and
 * return the file and image native views.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.VolumeDirectorySelectorView;

public class VolumeDirectorySelectorNativeView extends CocoaNativeObjectBase
{
	VolumeDirectorySelectorView javaView;
	public VolumeDirectorySelectorNativeView()
	{
		javaView = new VolumeDirectorySelectorView(this);
	}
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	
	public void selectButtonPressed()
	{
		javaView.selectButtonPressed();
	}
	
	public void clearButtonPressed()
	{
		javaView.clearButtonPressed();
	}
	
	/**
	 * The chosen directory comes back from the native side as a String.
	 */
	public native String chooseDirectory();
	public native void enableClearButton(boolean enable);
	public native void enableSelectButton(boolean enable);
	
	public VolumeDirectorySelectorView getVolumeDirectorySelector()
	{
		return javaView;
	}
	
	public native FileNativeView getFileNativeView();
	public native FDImageNativeView getFDImageNativeView();
}
