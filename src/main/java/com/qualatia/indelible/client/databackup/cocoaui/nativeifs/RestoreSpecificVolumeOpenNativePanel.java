/*
 * Native-backed panel that names a specific volume for a restore; init() runs in the constructor,
 * and setVolumeName fills in the name.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

public class RestoreSpecificVolumeOpenNativePanel extends CocoaNativeObjectBase
{
	public RestoreSpecificVolumeOpenNativePanel()
	{
		init();
	}

	public native void init();	
	public native void setVolumeName(String volumeName);
	public native void loadNib();
}
