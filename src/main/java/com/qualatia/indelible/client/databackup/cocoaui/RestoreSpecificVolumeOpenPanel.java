/*
 * Loads a nib that supplies a view holding a volume-name field and a missing-volume button.
 * loadNib loads only while view is still null, and getView returns that view.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSView;

public class RestoreSpecificVolumeOpenPanel
{
	public NSButton missingButton;
	public NSTextField volumeNameTextField;
	public NSView	view;
 
	public void loadNib()
	{
		if (view == null)
			NSApplication.loadNibNamed("RestoreSpecificVolumeOpenPanel.nib", this);  //$NON-NLS-1$
	}

	public void missingButtonPressed(Object sender)
	{
	}

	public void setVolumeName(String newText) 
	{
		volumeNameTextField.setStringValue(newText);
	}
	
	public NSView getView()
	{
		return view;
	}
}
