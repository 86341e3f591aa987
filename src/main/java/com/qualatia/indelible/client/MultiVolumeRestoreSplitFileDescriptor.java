package com.qualatia.indelible.client;

import com.qualatia.indelible.server.LocalMultiVolumeRestoreServer;
import com.qualatia.indelible.server.SegmentInfo;
import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.formats.splitfile.SplitFileDescriptor;
import com.qualatia.util.formats.splitfile.SplitFileSegmentInfo;
import com.qualatia.util.pauseabort.AbortedError;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;

/**
 * Reads a file that was split over several volumes: each segment file ("name.n.spt" beside where
 * the file would be) is fetched from its volume in turn, asking for the volume when it is not
 * mounted.
 */
public class MultiVolumeRestoreSplitFileDescriptor implements SplitFileDescriptor
{
	private FilePath filePath;
	private SegmentInfo [] segments;
	private LocalMultiVolumeRestoreServer restoreServer;
	private PauserControlleeIF pauser;
	private int nextSegmentNum;
	private ClientFileMetaData firstSegmentMetaData;
	
	public MultiVolumeRestoreSplitFileDescriptor(FilePath filePath, SegmentInfo [] segments, LocalMultiVolumeRestoreServer restoreServer, PauserControlleeIF pauser)
	{
		this.filePath = filePath;
		this.segments = segments;
		this.restoreServer = restoreServer;
		this.pauser = pauser;
		nextSegmentNum = 0;
	}

	public FilePath getFilePath()
	{
		return filePath;
	}

	/**
	 * The metadata of the first segment file, read while its volume is in (a later segment may
	 * need the volume to be changed).
	 */
	public ClientFileMetaData getMetaData() throws IOException
	{
		if (firstSegmentMetaData == null)
			firstSegmentMetaData = getSegmentFile(segments[0]).getMetaData();
		return firstSegmentMetaData;
	}

	public boolean hasNext()
	{
		return nextSegmentNum < segments.length;
	}

	public SplitFileSegmentInfo next() throws IOException
	{
		SegmentInfo curSegment = segments[nextSegmentNum];
		ClientFile segmentFile = getSegmentFile(curSegment);
		if (nextSegmentNum == 0)
			firstSegmentMetaData = segmentFile.getMetaData();
		nextSegmentNum++;
		return new SplitFileSegmentInfo(curSegment.getSegmentLength(), segmentFile);
	}

	public void segmentFinished(SplitFileSegmentInfo finishedSegment) throws IOException
	{
	}
	
	private ClientFile getSegmentFile(SegmentInfo segment) throws IOException
	{
		FilePath segmentPath;
		if (filePath.getParent() != null)
			segmentPath = filePath.getParent().getChild(segment.getSegmentFileName());
		else
			segmentPath = FilePath.getFilePath(segment.getSegmentFileName());
		try
		{
			return restoreServer.getSegmentFile(segment.getVolumeNum(), segmentPath, pauser);
		} catch (AbortedException e)
		{
			// next() may only throw IOException, so an abort is passed on as the unchecked
			// AbortedError.
			throw new AbortedError(e);
		}
	}
}
