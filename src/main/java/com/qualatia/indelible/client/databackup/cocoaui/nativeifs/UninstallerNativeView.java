/*
 * Connects an UninstallSheet to native sheet controls. Remove and cancel presses go to the Java
 * sheet, and native methods set the progress number and text and the info text, toggle both
 * buttons, show and dismiss.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.UninstallSheet;

public class UninstallerNativeView extends CocoaNativeObjectBase
{
	UninstallSheet javaView;
	public UninstallerNativeView(UninstallSheet javaView)
	{
		// init() and loadNib() run before javaView is assigned, so removePressed and cancelPressed
		// must not be reached until the constructor returns.
		this.init();
		this.loadNib();
		this.javaView = javaView;
	}
	public void removePressed()
	{
		javaView.removePressed();
	}
	public void cancelPressed()
	{
		javaView.cancelPressed();
	}
	/**
	 * Empty, so nib loading notifies nothing on the Java side.
	 */
	public void awakeFromNib()
	{
		
	}
	
	private native void init();
	private native void loadNib();
	
	public native void setProgressNumber(int progressNumber);
	public native void setProgressText(String progressText);
	public native void setInfoText(String infoText);
	public native void dismiss();
	public native void show(CocoaNativeObjectBase parentWindow);
	public native void enableCancelButton(boolean enable);
	public native void enableRemoveButton(boolean enable);
}
