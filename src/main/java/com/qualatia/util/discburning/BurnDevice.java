package com.qualatia.util.discburning;

/**
 * A CD/DVD writer. Speeds are in KB per second, speed multiples in "x" of the loaded media
 * (1x CD = 176.4 KB/s, 1x DVD = 1385 KB/s), listed slowest first.
 */
public interface BurnDevice
{
	public BurnDeviceID getID();
	public String getName();
	public MediaState getMediaState();
	public MediaStatus getMediaStatus();
	public MediaType getMediaType();
	public BurnState getBurnState();
	public long getAvailableSpace();
	public double [] getAvailableSpeeds();
	public int [] getAvailableSpeedMultiples();
	public boolean canTrayOpen();
	public boolean isTrayOpen();
	public void openTray();
	public void closeTray();
	public void ejectMedia();
	public boolean acquireExclusiveAccess();
	public void releaseExclusiveAccess();
	public boolean isAccessExclusive();
	public void askForMediaReservation();
	public void releaseMediaReservation();
	public boolean isMediaReserved();
	public void addStatusChangedListener(BurnDeviceStatusChangedListener listener);
	public void removeStatusChangedListener(BurnDeviceStatusChangedListener listener);
}
