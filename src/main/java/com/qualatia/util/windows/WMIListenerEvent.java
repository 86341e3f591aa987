/*
 * Callbacks for volume mount, unmount, media change and change completion, each given the same
 * volume description: mount point, owner, label, compression, format, drive type, removability and
 * serial number.
 */
package com.qualatia.util.windows;

public interface WMIListenerEvent {
	public void OnDiskMount(String mountpoint, String Owner,
    String VolumeName, boolean Compressed, String Format, int drivetype,
	boolean isRemovable, String serialNumber);
	public void OnDiskUnmount(String mountpoint, String Owner,
    String VolumeName, boolean Compressed, String Format, int drivetype,
	boolean isRemovable, String serialNumber);
	public void OnMedeaChange(String mountpoint, String Owner,
            String VolumeName, boolean Compressed, String Format, int drivetype,
	boolean isRemovable, String serialNumber);
	/**
	 * Takes an integer event type before the shared volume fields.
	 */
	public void OnChangeCompletion(int eventType, String mountpoint, String Owner,
            String VolumeName, boolean Compressed, String Format, int drivetype,
	boolean isRemovable, String serialNumber);
}
