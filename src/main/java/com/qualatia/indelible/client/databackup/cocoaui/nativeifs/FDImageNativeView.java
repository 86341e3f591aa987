package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.FDImageView;

public class FDImageNativeView extends CocoaNativeObjectBase
{
	FDImageView javaView;
	
	public FDImageNativeView()
	{
		javaView = new FDImageView(this);
	}
	
	public native void setFile(String filePath);	// Tells the image view to display the file
	
	public void fileDropped(String filePath)	// Tells the FDImageView that a file was dropped
	{
		javaView.fileDropped(filePath);
	}
	
	/**
	 * Left empty, so unlike the other native views this one does not forward nib loading to
	 * FDImageView.
	 */
	public void awakeFromNib()
	{
		
	}
	
	public FDImageView getFDImageView()
	{
		return(javaView);
	}
}
