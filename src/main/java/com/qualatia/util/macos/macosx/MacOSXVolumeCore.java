package com.qualatia.util.macos.macosx;

/**
 * What the system says about one mounted file system: its statfs record, the name the Finder
 * shows and its capabilities. Two cores are the same file system when their file system IDs match,
 * even if it was remounted elsewhere.
 */
public class MacOSXVolumeCore
{
	StatFSStructure volumeInfo;
	String volumeName;
	MacOSXVolumeAttributesAndCapabilities attributesAndCapabilities;
	boolean external = false;
	boolean online = true;

	public MacOSXVolumeCore(StatFSStructure volumeInfo, String volumeName, MacOSXVolumeAttributesAndCapabilities attributesAndCapabilities)
	{
		this.volumeInfo = volumeInfo;
		this.volumeName = volumeName;
		this.attributesAndCapabilities = attributesAndCapabilities;
	}

	public void setExternal(boolean external)
	{
		this.external = external;
	}

	public boolean isExternal()
	{
		return external;
	}

	public void setVolumeName(String volumeName)
	{
		this.volumeName = volumeName;
	}

	public MacOSXVolumeAttributesAndCapabilities getAttributesAndCapabilities()
	{
		return attributesAndCapabilities;
	}

	public boolean equals(Object checkObject)
	{
		if (checkObject instanceof MacOSXVolumeCore)
			return volumeInfo.getF_fsid() == ((MacOSXVolumeCore)checkObject).volumeInfo.getF_fsid();
		return false;
	}

	public int hashCode()
	{
		long fsid = volumeInfo.getF_fsid();
		return (int)(fsid ^ (fsid >>> 32));
	}

	public String toString()
	{
		return volumeName+" ("+volumeInfo.getF_mntfromname()+" on "+volumeInfo.getF_mntonname()+")";
	}
}
