/*
 * Joins a Cocoa operation-set panel to an OperationSetView built in the constructor. awakeFromNib
 * and backup-type selection are forwarded. Native methods drive the description, the backup type
 * popup and which source and destination selector is shown, and return the nested selector
 * objects.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.OperationSetView;

public class OperationSetNativeView extends CocoaNativeObjectBase
{
	OperationSetView javaView;
	
	public OperationSetNativeView()
	{
		super();
		javaView = new OperationSetView(this);
	}
	
    public void awakeFromNib ()
    {
    	javaView.awakeFromNib();
    }
    
    public void backupTypeSelected()
    {
    	// The handler's name differs from the Java method it calls, backupTypeAction.
    	javaView.backupTypeAction();
    }
    
    public native void setLongDescription(String longDescription);
    
    public native int getBackupTypeSelected();
	public native void selectCopyItemWithTag(int copyType);
	public native void enableBackupTypePopup(boolean enabled);
	public native void showFullAndIncremental(boolean show);
    public native void showBackupSourceDestinationSelector();
    public native void showSynchronizationSourceDestinationSelector();
	/**
	 * Overload of the one-argument enableBackupTypePopup that also takes a copy-type tag, the same
	 * kind of value selectCopyItemWithTag takes.
	 */
	public native void enableBackupTypePopup(int copyTypeTag, boolean enabled);
	public native BackupDestinationSelectorNativeView getBackupDestinationSelectorNativeView();
    public native MultipleDVSelectorNativeView getSourceMultipleDVSelector();
	public native RulesSelectorNativeView getRulesSelectorNativeView();
	public native ScriptListNativeView getBeforeScriptsNativeView();
	public native ScriptListNativeView getAfterScriptsNativeView();
	public OperationSetView getOperationSetView()
	{
		return(javaView);
	}
	public native VolumeDirectorySelectorNativeView getSynchronizeSourceVDSelectorNativeView();
}
