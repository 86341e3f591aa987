package com.qualatia.util.formats.splitfile;

import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;

import java.io.IOException;

/**
 * A file stored as a series of segment files (e.g. spread over several discs). A writer or
 * reader asks for the segments in turn with next() and reports each one done with
 * segmentFinished.
 */
public interface SplitFileDescriptor
{
	public FilePath getFilePath();
	public ClientFileMetaData getMetaData() throws IOException;
	public boolean hasNext();
	public SplitFileSegmentInfo next() throws IOException;
	public void segmentFinished(SplitFileSegmentInfo finishedSegment) throws IOException;
}
