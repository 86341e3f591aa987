/*
 * Native-backed panel that lists volumes for a multi-volume restore; init() runs in the
 * constructor, and the text is pushed with setVolumeListText.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

public class RestoreMultiVolumeOpenNativePanel extends CocoaNativeObjectBase
{

	public RestoreMultiVolumeOpenNativePanel()
	{
		init();
	}
	
	public native void init();
	public native void loadNib();
	public native void setVolumeListText(String volumeListText);
}
