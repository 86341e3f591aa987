package com.qualatia.indelible.server;

import com.qualatia.util.ClientFile;
import com.qualatia.util.formats.splitfile.SplitFileSegmentInfo;

/**
 * A segment of a split file together with the number of the volume it is written to.
 */
public class MultiVolumeSplitFileSegmentInfo extends SplitFileSegmentInfo
{
	private int volumeNum;
	
	public MultiVolumeSplitFileSegmentInfo(int volumeNum, long segmentLength, ClientFile segmentFile)
	{
		super(segmentLength, segmentFile);
		this.volumeNum = volumeNum;
	}

	public int getVolumeNum()
	{
		return volumeNum;
	}
}
