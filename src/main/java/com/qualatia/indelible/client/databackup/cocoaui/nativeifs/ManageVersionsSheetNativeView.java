package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.ManageVersionsSheetView;

public class ManageVersionsSheetNativeView extends CocoaNativeObjectBase
{
	private ManageVersionsSheetView javaView;
	
	public ManageVersionsSheetNativeView(ManageVersionsSheetView javaView)
	{
		// Assigned before init(), since every callback below dereferences javaView.
		this.javaView = javaView;
		init();
	}
	
	public native void init();
	/**
	 * Neither the constructor nor init() here calls loadNib(). It is public so the caller can
	 * invoke it.
	 */
	public native void loadNib();
	public native void showSheet(CocoaNativeObjectBase parent);
	public native void dismiss();
	public native void reloadVersionInfo();
	public native void enableRemoveOldestButton(boolean enabled);
	public native BackupDestinationSelectorNativeView getBackupDestinationSelectorNativeView();
	
    public void awakeFromNib ()
    {
    	javaView.awakeFromNib();
    }
    
    public void cancelButtonPressed()
    {
    	javaView.cancelButtonPressed();
    }
    
    public void removeOldestPressed()
    {
    	javaView.removeOldestPressed();
    }

	/**
	 * Called by Cocoa to get the number of versions that should be displayed in the list
	 */
	public int getNumVersions()
	{
		return(javaView.getNumVersions());
	}
	
	/**
	 * The index is passed through unchecked, and range handling belongs to the Java view.
	 */
	public String getVersionStringForIndex(int versionNum)
	{
		return(javaView.getVersionStringForIndex(versionNum));
	}
	
	/**
	 * Asks the Java view whether an update should be done
	 */
	public boolean shouldUpdate()
	{
		return(javaView.shouldUpdate());
	}
}
