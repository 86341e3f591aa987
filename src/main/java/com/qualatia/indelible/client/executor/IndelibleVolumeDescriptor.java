package com.qualatia.indelible.client.executor;

import java.io.Serializable;

/**
 * A volume on an Indelible server or in the Indelible cloud that a backup can go to.
 */
public class IndelibleVolumeDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String serverName;
	private String volumeName;

	public IndelibleVolumeDescriptor(String serverName, String volumeName)
	{
		this.serverName = serverName;
		this.volumeName = volumeName;
	}

	public String getVolumeName()
	{
		return volumeName;
	}

	/**
	 * "volume (server)".
	 */
	@Override
	public String toString()
	{
		return volumeName + " (" + serverName + ")";
	}
}
