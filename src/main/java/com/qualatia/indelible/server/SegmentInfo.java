package com.qualatia.indelible.server;

import java.io.Serializable;

/**
 * The part of a segment's information that is kept in the inventory: volume number, the name of
 * the segment file and its length. The restore finds the segment file again from these.
 */
public class SegmentInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int volumeNum;
	private String segmentFileName;
	private long segmentLength;
	
	public SegmentInfo(MultiVolumeSplitFileSegmentInfo segmentInfo)
	{
		this(segmentInfo.getVolumeNum(), segmentInfo.getSegmentFile().getName(), segmentInfo.getSegmentLength());
	}
	
	public SegmentInfo(int volumeNum, String segmentFileName, long segmentLength)
	{
		this.volumeNum = volumeNum;
		this.segmentFileName = segmentFileName;
		this.segmentLength = segmentLength;
	}

	public int getVolumeNum()
	{
		return volumeNum;
	}

	public String getSegmentFileName()
	{
		return segmentFileName;
	}

	public long getSegmentLength()
	{
		return segmentLength;
	}
}
