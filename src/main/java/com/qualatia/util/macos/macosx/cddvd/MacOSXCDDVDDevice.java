/*
 * Wraps one disc writer, addressed by its I/O Registry path, and answers every query by passing
 * that path to a static native method, so nothing about the media or the tray is held in this
 * object. Integer codes from the native side become MediaState and MediaType values through index
 * tables, and flag bits become a MediaStatus. The native library is loaded when the class is first
 * used, before any of these calls can run.
 */
package com.qualatia.util.macos.macosx.cddvd;

import com.qualatia.util.discburning.BurnDeviceBase;
import com.qualatia.util.discburning.BurnDeviceID;
import com.qualatia.util.discburning.MediaState;
import com.qualatia.util.discburning.MediaStatus;
import com.qualatia.util.discburning.MediaType;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;

/**
 * A CD/DVD writer as Disc Recording sees it, known by its I/O Registry path. The native calls ask
 * Disc Recording about the device each time; the burn state is kept here by the writer.
 */
public class MacOSXCDDVDDevice extends BurnDeviceBase
{
	/**
	 * Loading here, in the static initializer, means every native method below has its library
	 * before the first one is called.
	 */
	static
	{
		MacOSXSystemInfo.loadNative();
	}

	/**
	 * Media states and types in the order of the native codes.
	 */
	private static final MediaState [] kMediaStates = {MediaState.kEmptyState, MediaState.kPresentState, 
		MediaState.kDeviceInUseState, MediaState.kTransitioningState};
	/**
	 * The position of each entry is its native type code, so a code past the end of this table
	 * makes getMediaType return null.
	 */
	private static final MediaType [] kMediaTypes = {MediaType.kMediaTypeCDROM, MediaType.kMediaTypeCDR, MediaType.kMediaTypeCDRW,
		MediaType.kMediaTypeDVDROM, MediaType.kMediaTypeDVDPlusR, MediaType.kMediaTypeDVDPlusRW, MediaType.kMediaTypeDVDPlusRDoubleLayer};
	/**
	 * Media flag bits of the native getMediaFlags.
	 */
	private static final int kBlankFlag = 1, kAppendableFlag = 2, kErasableFlag = 4, kNotWritableFlag = 8;

	/**
	 * Also the source of the device's BurnDeviceID, so two devices with the same path have equal
	 * IDs; the writer relies on this to skip a path it already holds.
	 */
	private String ioRegPath;

	MacOSXCDDVDDevice(String ioRegPath)
	{
		super(new BurnDeviceID(ioRegPath));
		this.ioRegPath = ioRegPath;
	}

	public String getIORegPath()
	{
		return ioRegPath;
	}

	public String getName()
	{
		return getDisplayName(ioRegPath);
	}

	public MediaState getMediaState()
	{
		int stateCode = getMediaStateCode(ioRegPath);
		// Any code outside the table gives null instead of an exception: the -1 unknown code, and
		// also 4, which is past the four known states.
		if (stateCode < 0 || stateCode >= kMediaStates.length)
			return null;
		return kMediaStates[stateCode];
	}

	public MediaStatus getMediaStatus()
	{
		int mediaFlags = getMediaFlags(ioRegPath);
		// Each bit is tested on its own, so flags of 5 (1 | 4) read as blank and erasable, but
		// neither appendable nor not writable.
		return new MediaStatus((mediaFlags & kBlankFlag) != 0, (mediaFlags & kAppendableFlag) != 0, 
				(mediaFlags & kErasableFlag) != 0, (mediaFlags & kNotWritableFlag) != 0);
	}

	public MediaType getMediaType()
	{
		int typeCode = getMediaTypeCode(ioRegPath);
		if (typeCode < 0 || typeCode >= kMediaTypes.length)
			return null;
		return kMediaTypes[typeCode];
	}

	public long getAvailableSpace()
	{
		// Returns the native count as it comes, with no conversion or offline check.
		return getAvailableSpace(ioRegPath);
	}

	public double[] getAvailableSpeeds()
	{
		return getAvailableSpeeds(ioRegPath);
	}

	public boolean canTrayOpen()
	{
		return canTrayOpen(ioRegPath);
	}

	public boolean isTrayOpen()
	{
		return isTrayOpen(ioRegPath);
	}

	public void openTray()
	{
		openTray(ioRegPath);
	}

	public void closeTray()
	{
		closeTray(ioRegPath);
	}

	public void ejectMedia()
	{
		ejectMedia(ioRegPath);
	}

	public boolean acquireExclusiveAccess()
	{
		return acquireExclusiveAccess(ioRegPath);
	}

	public void releaseExclusiveAccess()
	{
		releaseExclusiveAccess(ioRegPath);
	}

	public boolean isAccessExclusive()
	{
		return isAccessExclusive(ioRegPath);
	}

	public void askForMediaReservation()
	{
		askForMediaReservation(ioRegPath);
	}

	public void releaseMediaReservation()
	{
		releaseMediaReservation(ioRegPath);
	}

	public boolean isMediaReserved()
	{
		return isMediaReserved(ioRegPath);
	}

	private static native String getDisplayName(String ioRegPath);
	/**
	 * 0 empty, 1 present, 2 in use by another application, 3 transitioning; -1 unknown.
	 */
	private static native int getMediaStateCode(String ioRegPath);
	/**
	 * 0 CD-ROM, 1 CD-R, 2 CD-RW, 3 DVD-ROM, 4 DVD+R, 5 DVD+RW, 6 DVD+R DL; -1 none or other.
	 */
	private static native int getMediaTypeCode(String ioRegPath);
	/**
	 * A bit set of the flag constants above, which getMediaStatus takes apart one bit at a time.
	 */
	private static native int getMediaFlags(String ioRegPath);
	private static native long getAvailableSpace(String ioRegPath);
	private static native double [] getAvailableSpeeds(String ioRegPath);
	private static native boolean canTrayOpen(String ioRegPath);
	private static native boolean isTrayOpen(String ioRegPath);
	private static native void openTray(String ioRegPath);
	private static native void closeTray(String ioRegPath);
	private static native void ejectMedia(String ioRegPath);
	private static native boolean acquireExclusiveAccess(String ioRegPath);
	private static native void releaseExclusiveAccess(String ioRegPath);
	private static native boolean isAccessExclusive(String ioRegPath);
	private static native void askForMediaReservation(String ioRegPath);
	private static native void releaseMediaReservation(String ioRegPath);
	private static native boolean isMediaReserved(String ioRegPath);
}
