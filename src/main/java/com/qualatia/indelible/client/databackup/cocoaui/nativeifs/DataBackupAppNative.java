/*
 * Native counterpart of the DataBackupApp. Class initialization calls loadNative and then
 * initNativeSide, once. The constructor calls init before creating the DataBackupApp, so javaView
 * is still null during init, and setDataBackupApp can later swap in another app object. Menu
 * actions, deferred-event checks and file-menu validation are forwarded to javaView.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.CocoaMVCFactory;
import com.qualatia.indelible.client.databackup.cocoaui.DataBackupApp;

public class DataBackupAppNative extends CocoaNativeObjectBase
{	
	static
	{
		CocoaMVCFactory.loadNative();
		DataBackupAppNative.initNativeSide();
	}
	
	public static native void initNativeSide();
	
	DataBackupApp javaView;
	
	public DataBackupAppNative()
	{
		init();
		javaView = new DataBackupApp(this);
	}
	
	public native void init();
	
	public native String bundlePath();
	public native boolean isModal();
	public native void postEventToWakeupDeferred();
	
	public void setDataBackupApp(DataBackupApp dataBackupApp)
	{
		javaView = dataBackupApp;
	}
	
	
	public void checkAndRunDeferredEvents(boolean block)
	{
		javaView.checkAndRunDeferredEvents(block);
	}
	
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}

	public void duplicateSetSelected()
	{
		javaView.duplicateSetSelected();
	}
	
	public void deleteSetSelected()
	{
		javaView.deleteSetSelected();
	}
	public void renameSetSelected()
	{
		javaView.renameSetSelected();
	}
	/**
	 * Returns the app's verdict for the menu item with this tag number.
	 */
	public boolean validFileMenuItem(int menuTagNum)
	{
		return javaView.validateFileMenuItem(menuTagNum);
	}
	
	public native OperationSetNativeView getOperationSetNativeView();
	public native String getResourcesFilePath(String fileName, String fileType);
	public native String getApplicationPath();
}
