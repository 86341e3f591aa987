/*
 * Describes which optional volume features (timestamps, case handling, links, streams,
 * permissions, encryption, compression and the like) a Windows file-system type offers, as a fixed
 * set of WindowsVolumeAttr flags held in a BitMask. Five shared instances are built once at class
 * load. getAttributesAndCapabilitiesForFSType picks one by file-system name and falls back to the
 * FAT32 set for any name it does not know. Callers then query single flags through the supports
 * and is methods, each one isSet test on the same mask. toString turns the mask back into readable
 * names through a static table keyed by each flag's bit value, so that table and the flag sets
 * must stay in step.
 */
package com.qualatia.util.windows;

import com.qualatia.util.BitMask;

import java.util.HashMap;

public class WindowsVolumeAttributesAndCapabilities
{
	/**
	 * Display names keyed by each flag's integer bit value, used only by toString; a flag that is
	 * set in a mask but has no entry here prints as the word null.
	 */
	private static final HashMap<Integer, String>volumeAttributeNames = new HashMap<Integer, String>();
	
	static
	{
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_CREATION_TS.getAttrBitMask(), "created time");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_ACCESS_TS.getAttrBitMask(), "acccessed time");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_CHANGE_TS.getAttrBitMask(), "changed time");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_ARCHIVE_TS.getAttrBitMask(), "archived time");
		
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_CASE_SENSITIVE.getAttrBitMask(), "case sensitive");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_CASE_PRESERVING.getAttrBitMask(), "case preserving");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_HARD_LINKS.getAttrBitMask(), "hard links");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_SOFT_LINKS.getAttrBitMask(), "soft links");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_SPARSE_FILES.getAttrBitMask(), "sparse files");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_NAMED_STREAMS.getAttrBitMask(), "named streams");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_OPLOCKS.getAttrBitMask(), "op locks");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_EXTENDED_ATTRS.getAttrBitMask(), "extended attributes");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_ALTERNATE_DATA_STREAMS.getAttrBitMask(), "alternate data streams");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_MOUNT_POINTS.getAttrBitMask(), "mount points");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_FILE_OWNER.getAttrBitMask(), "owner");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_POSIX_PERMS.getAttrBitMask(), "posix perms");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_ACLS.getAttrBitMask(), "acls");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_ENCRYPTION.getAttrBitMask(), "encryption");
		volumeAttributeNames.put(WindowsVolumeAttr.ATTR_COMPRESSION.getAttrBitMask(), "compression");
	}
	
	/**
	 * NTFS set: every flag named in volumeAttributeNames except access time and POSIX permissions,
	 * so supportsAccessTime and supportsPosixPerms return false for NTFS.
	 */
	public static final WindowsVolumeAttributesAndCapabilities kNTFSVolumeAttributesAndCapabilities = new WindowsVolumeAttributesAndCapabilities(
		new BitMask<WindowsVolumeAttr>(new WindowsVolumeAttr[]{WindowsVolumeAttr.ATTR_CREATION_TS, 
			WindowsVolumeAttr.ATTR_CHANGE_TS, WindowsVolumeAttr.ATTR_ARCHIVE_TS, WindowsVolumeAttr.ATTR_CASE_SENSITIVE,
			WindowsVolumeAttr.ATTR_CASE_PRESERVING, WindowsVolumeAttr.ATTR_HARD_LINKS, 
			WindowsVolumeAttr.ATTR_SOFT_LINKS, WindowsVolumeAttr.ATTR_SPARSE_FILES, 
			WindowsVolumeAttr.ATTR_NAMED_STREAMS, WindowsVolumeAttr.ATTR_OPLOCKS,
			WindowsVolumeAttr.ATTR_EXTENDED_ATTRS, WindowsVolumeAttr.ATTR_ALTERNATE_DATA_STREAMS, 
			WindowsVolumeAttr.ATTR_MOUNT_POINTS, WindowsVolumeAttr.ATTR_FILE_OWNER, 
			WindowsVolumeAttr.ATTR_ACLS, WindowsVolumeAttr.ATTR_ENCRYPTION,
			WindowsVolumeAttr.ATTR_COMPRESSION}
		));

	/**
	 * exFAT gets only the three common timestamps, case preservation and oplocks; the FAT32 set
	 * below lists the same five flags, so the two answer every query alike.
	 */
	public static final WindowsVolumeAttributesAndCapabilities kEXFATVolumeAttributesAndCapabilities = new WindowsVolumeAttributesAndCapabilities(
			new BitMask<WindowsVolumeAttr>(new WindowsVolumeAttr[]{WindowsVolumeAttr.ATTR_CREATION_TS, 
					WindowsVolumeAttr.ATTR_ACCESS_TS, WindowsVolumeAttr.ATTR_CHANGE_TS, 
					WindowsVolumeAttr.ATTR_CASE_PRESERVING, 
					WindowsVolumeAttr.ATTR_OPLOCKS
					}
					));

	/**
	 * UDF: creation, access and change times, both case flags, hard links, sparse files, named and
	 * alternate streams, oplocks, extended attributes and POSIX permissions, but no archive time,
	 * soft links, mount points, owner, ACLs, encryption or compression.
	 */
	public static final WindowsVolumeAttributesAndCapabilities kUDFVolumeAttributesAndCapabilities = new WindowsVolumeAttributesAndCapabilities(
			new BitMask<WindowsVolumeAttr>(new WindowsVolumeAttr[]{WindowsVolumeAttr.ATTR_CREATION_TS, 
					WindowsVolumeAttr.ATTR_ACCESS_TS, WindowsVolumeAttr.ATTR_CHANGE_TS, 
					WindowsVolumeAttr.ATTR_CASE_SENSITIVE,
					WindowsVolumeAttr.ATTR_CASE_PRESERVING, WindowsVolumeAttr.ATTR_HARD_LINKS, 
					WindowsVolumeAttr.ATTR_SPARSE_FILES, 
					WindowsVolumeAttr.ATTR_NAMED_STREAMS, WindowsVolumeAttr.ATTR_OPLOCKS,
					WindowsVolumeAttr.ATTR_EXTENDED_ATTRS, WindowsVolumeAttr.ATTR_ALTERNATE_DATA_STREAMS, 
					WindowsVolumeAttr.ATTR_POSIX_PERMS
					}
					));

	/**
	 * CDFS lists exactly the same twelve flags as UDF, so the two instances give the same answer
	 * to every query.
	 */
	public static final WindowsVolumeAttributesAndCapabilities kCDFSVolumeAttributesAndCapabilities = new WindowsVolumeAttributesAndCapabilities(
			new BitMask<WindowsVolumeAttr>(new WindowsVolumeAttr[]{WindowsVolumeAttr.ATTR_CREATION_TS, 
					WindowsVolumeAttr.ATTR_ACCESS_TS, WindowsVolumeAttr.ATTR_CHANGE_TS, 
					WindowsVolumeAttr.ATTR_CASE_SENSITIVE,
					WindowsVolumeAttr.ATTR_CASE_PRESERVING, WindowsVolumeAttr.ATTR_HARD_LINKS, 
					WindowsVolumeAttr.ATTR_SPARSE_FILES, 
					WindowsVolumeAttr.ATTR_NAMED_STREAMS, WindowsVolumeAttr.ATTR_OPLOCKS,
					WindowsVolumeAttr.ATTR_EXTENDED_ATTRS, WindowsVolumeAttr.ATTR_ALTERNATE_DATA_STREAMS, 
					WindowsVolumeAttr.ATTR_POSIX_PERMS
					}
					));

	/**
	 * Also the fallback for any file-system name missing from predefinedFileSystemTypes, so an
	 * unknown volume is treated as offering only these five features.
	 */
	public static final WindowsVolumeAttributesAndCapabilities kFAT32VolumeAttributesAndCapabilities = new WindowsVolumeAttributesAndCapabilities(
			new BitMask<WindowsVolumeAttr>(new WindowsVolumeAttr[]{WindowsVolumeAttr.ATTR_CREATION_TS, 
					WindowsVolumeAttr.ATTR_ACCESS_TS, WindowsVolumeAttr.ATTR_CHANGE_TS, 
					WindowsVolumeAttr.ATTR_CASE_PRESERVING, 
					WindowsVolumeAttr.ATTR_OPLOCKS
					}
					));

	/**
	 * The flags this instance reports, set once in the constructor and read by every query method
	 * and by toString.
	 */
	private final BitMask<WindowsVolumeAttr> supportedVolumeAttributes;
	
	/**
	 * Maps a file-system name to its shared instance; keys are matched exactly, case included, by
	 * HashMap.get.
	 */
	private static final HashMap<String, WindowsVolumeAttributesAndCapabilities>predefinedFileSystemTypes = new HashMap<String, WindowsVolumeAttributesAndCapabilities>();
	
	/**
	 * This block must stay after the five constants: static initializers run in source order, so
	 * placed earlier it would store nulls and every lookup would then fall through to the FAT32
	 * set.
	 */
	static
	{
		predefinedFileSystemTypes.put("NTFS", kNTFSVolumeAttributesAndCapabilities);
		predefinedFileSystemTypes.put("FS", kFAT32VolumeAttributesAndCapabilities);
		predefinedFileSystemTypes.put("EXFAT", kEXFATVolumeAttributesAndCapabilities);
		predefinedFileSystemTypes.put("UDF", kUDFVolumeAttributesAndCapabilities);
		predefinedFileSystemTypes.put("CDFS", kCDFSVolumeAttributesAndCapabilities);
	}
	
	/**
	 * Returns a shared instance and never null: a null name or one not listed, such as "ntfs" in
	 * lower case or "ReFS", yields the FAT32 set. Callers get the same object on each call, not a
	 * new one.
	 */
	public static WindowsVolumeAttributesAndCapabilities getAttributesAndCapabilitiesForFSType(String fsType)
	{
		WindowsVolumeAttributesAndCapabilities returnAttrs = predefinedFileSystemTypes.get(fsType);
		if (returnAttrs == null)
			returnAttrs = kFAT32VolumeAttributesAndCapabilities;
		return returnAttrs;
	}
	
	/**
	 * Protected, so only this class, its subclasses and its package can build sets; the mask is
	 * stored by reference.
	 */
	protected WindowsVolumeAttributesAndCapabilities(BitMask<WindowsVolumeAttr> supportedVolumeAttributes)
	{
		this.supportedVolumeAttributes = supportedVolumeAttributes;
	}
	
	/**
	 * Each query below is a single isSet test of one flag on supportedVolumeAttributes.
	 */
	public boolean supportsCreatedTime()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_CREATION_TS);
	}
	
	public boolean supportsAccessTime()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_ACCESS_TS);
	}
	
	public boolean supportsChangedTime()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_CHANGE_TS);
	}
	
	public boolean supportsArchivedTime()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_ARCHIVE_TS);
	}
	
	public boolean isCaseSensitive()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_CASE_SENSITIVE);
	}
	
	public boolean isCasePreserving()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_CASE_PRESERVING);
	}

	public boolean supportsHardLinks()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_HARD_LINKS);
	}

	public boolean supportsSoftLinks()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_SOFT_LINKS);
	}

	public boolean supportsSparseFiles()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_SPARSE_FILES);
	}

	public boolean supportsNamedStreams()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_NAMED_STREAMS);
	}

	public boolean supportsOpLocks()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_OPLOCKS);
	}

	public boolean supportsExtendedAttrs()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_EXTENDED_ATTRS);
	}
	
	public boolean supportsAlternateDataStreams()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_ALTERNATE_DATA_STREAMS);
	}
	
	public boolean supportsMountPoints()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_MOUNT_POINTS);
	}

	public boolean supportsFileOwner()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_FILE_OWNER);
	}

	public boolean supportsPosixPerms()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_POSIX_PERMS);
	}

	public boolean supportsACLS()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_ACLS);
	}
	
	public boolean supportsEncryption()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_ENCRYPTION);
	}
	
	public boolean supportsCompression()
	{
		return supportedVolumeAttributes.isSet(WindowsVolumeAttr.ATTR_COMPRESSION);
	}
	
	/**
	 * Package-private access to the very BitMask this instance holds, so the shared constants'
	 * masks are reachable through it.
	 */
	BitMask<WindowsVolumeAttr>getSupportedFlags()
	{
		return supportedVolumeAttributes;
	}
	
	/**
	 * Walks all 32 bit positions from lowest to highest. For each bit set in the mask's integer
	 * form, it appends that bit's name from volumeAttributeNames followed by the bit in hex in
	 * parentheses. A mask with two set bits reads as the prefix then "name (hex), name (hex)", and
	 * an empty mask gives only the prefix.
	 */
	@Override
	public String toString()
	{
		StringBuffer buildBuffer = new StringBuffer();
		buildBuffer.append("Supported common attributes: ");
		// Becomes true after the first name, so the separator goes only between entries and never
		// before the first.
		boolean addComma = false;
		for (int commonBit = 0; commonBit < 32; commonBit++)
		{
			int checkMask = 1 << commonBit;
			if ((supportedVolumeAttributes.getBitMask() & checkMask) != 0)
			{
				if (addComma)
					buildBuffer.append(", ");
				addComma = true;
				buildBuffer.append(volumeAttributeNames.get(Integer.valueOf(checkMask)) +" ("+Integer.toHexString(checkMask)+")");
			}
		}
		return buildBuffer.toString();
	}
}
