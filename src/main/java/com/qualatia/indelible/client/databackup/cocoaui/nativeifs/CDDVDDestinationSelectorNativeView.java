/*
 * Native half of the CD/DVD destination options. The constructor creates the
 * CDDVDDestinationSelectorView bound to this object. Each of the four option buttons has a press
 * callback forwarded to the view, a native query for its state and a native setter.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.CDDVDDestinationSelectorView;

public class CDDVDDestinationSelectorNativeView extends CocoaNativeObjectBase
{
	CDDVDDestinationSelectorView javaView;
	public CDDVDDestinationSelectorNativeView()
	{
		javaView = new CDDVDDestinationSelectorView(this);
	}
	
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	
	public void multipleSessionsButtonPressed()
	{
		javaView.multipleSessionsButtonPressed();
	}
	
	public void splitLargeFilesButtonPressed()
	{
		javaView.splitLargeFilesButtonPressed();
	}
	
	public void useMediaInDriveButtonPressed()
	{
		javaView.useMediaInDriveButtonPressed();
	}
	
	public void prestageDataButtonPressed()
	{
		javaView.prestageDataButtonPressed();
	}
	
	public native void setNumCopiesDelegate(NumberEntryTextFieldNativeDelegate numCopiesDelegate);
	
	public native boolean multipleSessionsButtonSelected();
	public native boolean splitLargeFilesButtonSelected();
	public native boolean useMediaInDriveButtonSelected();
	public native boolean prestageDataButtonSelected();
	
	public native void selectMultiSessionButton(boolean select);
	public native void selectSplitLargeFilesButton(boolean select);
	public native void selectUseMediaInDriveButton(boolean select);
	public native void selectPrestageDataButton(boolean select);
	
	/**
	 * The copy count travels as a String in both directions, so converting it to a number is left
	 * to the caller.
	 */
	public native void setNumberOfCopiesStr(String numCopies);
	public native String getNumberOfCopiesStr();

	/**
	 * The prestage button can be disabled or hidden, through two separate calls.
	 */
	public native void enablePrestageDataButton(boolean enable);
	public native void hidePrestageButton(boolean hide);
	
	public CDDVDDestinationSelectorView getCDDVDDestinationSelectorView()
	{
		return javaView;
	}
}
