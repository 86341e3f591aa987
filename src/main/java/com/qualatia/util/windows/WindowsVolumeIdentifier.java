package com.qualatia.util.windows;

import com.qualatia.util.VolumeIdentifier;

import java.util.Arrays;

/**
 * Identifies an NTFS volume by its volume GUID, whatever drive letter it is mounted at. The name
 * is the mount point it had when identified, for messages.
 */
public class WindowsVolumeIdentifier extends VolumeIdentifier
{
	static final long serialVersionUID = 1L;
	private String volumeName;
	private byte [] identifierBytes;

	public WindowsVolumeIdentifier(String volumeName, byte [] identifierBytes)
	{
		this.volumeName = volumeName;
		this.identifierBytes = identifierBytes.clone();
	}

	public String getVolumeName()
	{
		return volumeName;
	}

	public boolean equals(Object checkObject)
	{
		if (checkObject instanceof WindowsVolumeIdentifier)
			return Arrays.equals(identifierBytes, ((WindowsVolumeIdentifier)checkObject).identifierBytes);
		return false;
	}

	public int hashCode()
	{
		return Arrays.hashCode(identifierBytes);
	}

	public String toString()
	{
		return volumeName+" ("+new String(identifierBytes)+")";
	}
}
