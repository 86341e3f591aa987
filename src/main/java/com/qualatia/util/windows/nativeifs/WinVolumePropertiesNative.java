package com.qualatia.util.windows.nativeifs;

import java.io.Serializable;

/**
 * Bindings to the Win32 volume and disk calls. Retrieve fills in the fields below for one volume;
 * the other calls act on the volume or drive named.
 */
public abstract class WinVolumePropertiesNative implements Serializable
{
	private static final long serialVersionUID = 1L;

	static
	{
		System.loadLibrary("prosoftcore");
	}

	public String Name;				// mount point, e.g. "C:\"
	public String VolumeLabel;
	public String DriveFormat;		// file system name, e.g. "NTFS"
	public int DriveType;			// WinVolumeProperties.EDriveType id
	public boolean IsReady;
	public String SerialNumber;
	public String Owner;
	public String Identifier;		// volume GUID path, e.g. "\\?\Volume{...}\"
	public int Attributes;			// file system flags from GetVolumeInformation
	public long AvailableFreeSpace;
	public long TotalFreeSpace;
	public long TotalSize;

	/**
	 * Fills in the fields for the volume mounted at the given path. Returns false if it can't be
	 * read.
	 */
	protected native boolean Retrieve(String mountPoint);

	protected native int GetNumOfPartitions();

	protected native int GetDriveIndex(String mountPoint);

	protected native int GetSystemPartIndex(String mountPoint);

	protected native int GetWindowsPartIndex(String mountPoint);

	protected native boolean SetOwner(String mountPoint, String newOwner);

	protected native boolean UnmountVolume(String mountPoint);

	/**
	 * The NoDriveTypeAutoRun value of the current user's Explorer policy.
	 */
	public native int GetAutoRunValue();

	public native void SetAutoRunValue(int autoRunValue);

	/**
	 * Locks (true) or unlocks (false) the media in the removable drive with the given letter.
	 */
	public native void PreventRemovalOfVolume(char driveLetter, boolean preventRemoval);

	/**
	 * Whether the disk with the given index boots through the BIOS (MBR) rather than EFI.
	 */
	public native boolean GetIsBiosBoot(String driveIndex);

	/**
	 * Whether the volume mounted at the given path holds the running Windows.
	 */
	public native boolean GetIsBootDrive(String mountPoint);

	/**
	 * The last drive letter not in use, e.g. "Z".
	 */
	public native String GetLastUnusedDrive();

	/**
	 * Maps the network share to the drive letter, waiting up to timeout milliseconds.
	 */
	public native boolean MapDrive(char driveLetter, String providerName, long timeout);
}
