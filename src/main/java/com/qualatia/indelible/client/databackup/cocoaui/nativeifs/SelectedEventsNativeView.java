/*
 * Creates and owns a SelectedEventsView. It forwards the add, system startup, system shutdown,
 * source appearance and destination appearance presses to it, while native methods set the
 * selected event index and enable or disable the destination mount choice.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.SelectedEventsView;

public class SelectedEventsNativeView extends CocoaNativeObjectBase
{
	SelectedEventsView		javaView;
	public SelectedEventsNativeView()
	{
		javaView = new SelectedEventsView(this);
	}
	/**
	 * Unlike the button handlers, this body is empty, so the Java view gets no awakeFromNib
	 * notification from here.
	 */
	public void awakeFromNib()
	{
	}
	public void addButtonPressed()
	{
		javaView.addButtonPressed();
	}
	public void systemStartupButtonPressed()
	{
		javaView.systemStartupButtonPressed();
	}
	public void systemShutdownButtonPressed()
	{
		javaView.systemShutdownButtonPressed();
	}
	public void sourceAppearanceButtonPressed()
	{
		javaView.sourceAppearanceButtonPressed();
	}
	public void destinationAppearanceButtonPressed()
	{
		javaView.destinationAppearanceButtonPressed();
	}
	public native void setSelectedEvent(int eventIndex);
	public native void enableDestinationMountEvent(boolean enable);
	public SelectedEventsView getSelectedEventsView()
	{
		return javaView;
	}
}
