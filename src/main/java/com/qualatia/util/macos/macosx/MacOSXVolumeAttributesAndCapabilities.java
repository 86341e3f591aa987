package com.qualatia.util.macos.macosx;

import com.qualatia.util.BitTwiddle;

import java.util.HashMap;

/**
 * What a volume's file system can do, as getattrlist reports it (ATTR_VOL_CAPABILITIES and
 * ATTR_VOL_ATTRIBUTES). A file system type whose answer is known ahead can be registered; every
 * other volume is asked.
 */
public class MacOSXVolumeAttributesAndCapabilities
{
	/**
	 * Indexes into the capability words (VOL_CAPABILITIES_FORMAT and VOL_CAPABILITIES_INTERFACES).
	 */
	public static final int kCapabilitiesFormat = 0;
	public static final int kCapabilitiesInterfaces = 1;

	private static final HashMap<String, MacOSXVolumeAttributesAndCapabilities> predefinedFileSystemTypes = new HashMap<String, MacOSXVolumeAttributesAndCapabilities>();

	private int [] capabilities = new int[4];
	private int [] validCapabilities = new int[4];
	private int [] validAttributes = new int[5];
	private int [] nativeAttributes = new int[5];

	/**
	 * The attributes registered for a file system type (f_fstypename), or null when the volume has
	 * to be asked.
	 */
	public static MacOSXVolumeAttributesAndCapabilities getAttributesAndCapabilitiesForFSType(String fsType)
	{
		return predefinedFileSystemTypes.get(fsType);
	}

	/**
	 * Reads a getattrlist result holding the 4-byte length, then vol_capabilities_attr_t
	 * (capabilities[4], valid[4]), then vol_attributes_attr_t (validattr and nativeattr, five words
	 * each), all in native byte order.
	 */
	public MacOSXVolumeAttributesAndCapabilities(byte [] attrBuf)
	{
		int curOffset = 4;
		for (int curWordNum = 0; curWordNum < 4; curWordNum++, curOffset += 4)
			capabilities[curWordNum] = BitTwiddle.nativeByteArrayToInt(attrBuf, curOffset);
		for (int curWordNum = 0; curWordNum < 4; curWordNum++, curOffset += 4)
			validCapabilities[curWordNum] = BitTwiddle.nativeByteArrayToInt(attrBuf, curOffset);
		for (int curWordNum = 0; curWordNum < 5; curWordNum++, curOffset += 4)
			validAttributes[curWordNum] = BitTwiddle.nativeByteArrayToInt(attrBuf, curOffset);
		for (int curWordNum = 0; curWordNum < 5; curWordNum++, curOffset += 4)
			nativeAttributes[curWordNum] = BitTwiddle.nativeByteArrayToInt(attrBuf, curOffset);
	}
}
