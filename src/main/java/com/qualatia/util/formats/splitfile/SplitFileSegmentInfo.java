package com.qualatia.util.formats.splitfile;

import com.qualatia.util.ClientFile;

/**
 * One segment of a split file: the file that holds it and how many bytes of the whole it holds
 * (for a segment being written, the most it may take until the writer sets what it wrote).
 */
public class SplitFileSegmentInfo
{
	private ClientFile segmentFile;
	private long segmentLength;

	public SplitFileSegmentInfo(long segmentLength, ClientFile segmentFile)
	{
		this.segmentLength = segmentLength;
		this.segmentFile = segmentFile;
	}

	public ClientFile getSegmentFile()
	{
		return segmentFile;
	}

	public long getSegmentLength()
	{
		return segmentLength;
	}

	public void setSegmentLength(long segmentLength)
	{
		this.segmentLength = segmentLength;
	}
}
