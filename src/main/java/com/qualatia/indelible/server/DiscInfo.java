package com.qualatia.indelible.server;

import com.qualatia.indelible.client.mediasets.VolumeInfo;

import java.io.Serializable;
import java.util.List;

/**
 * What is written to each disc (or volume) of a multi-volume backup: its number in the set, its
 * own volume info, whether it is the last one, and the volumes written before it.
 */
public class DiscInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int discNumber;
	private VolumeInfo info;
	private boolean lastVolume;
	private VolumeInfo [] otherVolumes;
	
	public DiscInfo(int discNumber, VolumeInfo info, boolean lastVolume, VolumeInfo [] otherVolumes)
	{
		this.discNumber = discNumber;
		this.info = info;
		this.lastVolume = lastVolume;
		this.otherVolumes = otherVolumes;
	}
	
	public DiscInfo(int discNumber, VolumeInfo info, boolean lastVolume, List otherVolumes)
	{
		this(discNumber, info, lastVolume, (VolumeInfo [])otherVolumes.toArray(new VolumeInfo[otherVolumes.size()]));
	}

	public int getDiscNumber()
	{
		return discNumber;
	}

	public VolumeInfo getInfo()
	{
		return info;
	}

	public boolean isLastVolume()
	{
		return lastVolume;
	}

	public VolumeInfo[] getOtherVolumes()
	{
		return otherVolumes;
	}
}
