package com.qualatia.util.windows.nativeifs;

/**
 * Bindings to the WMI volume events. The Register calls name the Java method that the native
 * side calls back on this object for each event; the callbacks here do nothing and a subclass
 * overrides the ones it wants. MoniterStart begins watching and GetAllDrives reports every
 * present volume through the mount callback.
 */
public class WindowsWMINative
{
	static
	{
		System.loadLibrary("prosoftcore");
	}

	public WindowsWMINative()
	{
	}

	protected native void RegisterOnMountDisk(String callbackMethodName);

	protected native void RegisterOnUnmountDisk(String callbackMethodName);

	protected native void RegisterOnMedeaChange(String callbackMethodName);

	protected native void RegisterChangeCompletion(String callbackMethodName);

	public native void MoniterStart();

	public native void GetAllDrives();

	public void OnDiskMount(String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName)
	{
	}

	public void OnDiskUnmount(String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName)
	{
	}

	public void OnMedeaChange(String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName)
	{
	}

	public void OnChangeCompletion(int eventId, String DeviceID, String FileSystem, String Name, boolean Compressed, String VolumeSerialNumber, int DriveType, boolean isReady, String providerName)
	{
	}
}
