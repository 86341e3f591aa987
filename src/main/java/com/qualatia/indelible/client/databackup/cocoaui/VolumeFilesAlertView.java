/*
 * Declares a Cocoa alert type with a method that takes an NSWindow for a sheet, plus two
 * button-action handlers.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSWindow;

public class VolumeFilesAlertView
{

	public VolumeFilesAlertView()
	{
	}
	
	public void showSheet(NSWindow targetWindow)
	{
	}
	
	public void cancelButtonPressed(Object sender)
	{
	}
	
	public void okButtonPressed(Object sender)
	{
	}
}
