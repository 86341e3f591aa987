/*
 * Supplies the segments of a split file by asking LocalCDDVDBackupServer, on each next call, for
 * segment 0, 1, 2 and so on of sourceFile, and keeps every returned segment's info in order.
 * hasNext never says no, so whatever drives this descriptor decides when to stop, and it reports
 * each completed segment back to the server through segmentFinished.
 */
package com.qualatia.indelible.server;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.FilePath;
import com.qualatia.util.formats.splitfile.SplitFileDescriptor;
import com.qualatia.util.formats.splitfile.SplitFileSegmentInfo;
import com.qualatia.util.pauseabort.AbortedError;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;
import java.util.ArrayList;

public class LocalCDDVDSplitFileDescriptor implements SplitFileDescriptor
{
	private ClientFile sourceFile;
	private LocalCDDVDBackupServer backupServer;
	private int segmentNum;
	private PauserControlleeIF pauser;
	private ArrayList segmentInfo;
	
	
	public LocalCDDVDSplitFileDescriptor(ClientFile sourceFile,
			LocalCDDVDBackupServer backupServer, PauserControlleeIF pauser)
	{
		super();
		this.sourceFile = sourceFile;
		this.backupServer = backupServer;
		this.pauser = pauser;
		segmentNum = 0;
		segmentInfo = new ArrayList();
	}

	@Override
	public FilePath getFilePath()
	{
		return null;
	}

	@Override
	public ClientFileMetaData getMetaData() throws IOException
	{
		return sourceFile.getMetaData();
	}

	@Override
	public boolean hasNext()
	{
		return true;
	}

	@Override
	public SplitFileSegmentInfo next() throws IOException
	{
		try
		{
			SplitFileSegmentInfo returnInfo = null;
			returnInfo = backupServer.advanceSegmentFile(sourceFile, segmentNum, pauser);
			segmentInfo.add(returnInfo);
			// Advanced only after a successful call, so if advanceSegmentFile throws, the next
			// call asks for the same segment number again.
			segmentNum++;
			return returnInfo;
		} catch (AbortedException e)
		{
			// next declares only IOException, so the abort is rethrown wrapped in an AbortedError.
			throw new AbortedError(e);
		}
	}

	@Override
	public void segmentFinished(SplitFileSegmentInfo finishedSegment)
			throws IOException
	{
		backupServer.segmentFileSegmentFinished(sourceFile, finishedSegment.getSegmentFile());
	}

	public SplitFileSegmentInfo[] getSegmentInfo()
	{
		// Holds one entry per successful next call, in call order.
		return (SplitFileSegmentInfo[]) segmentInfo.toArray(new SplitFileSegmentInfo[segmentInfo.size()]);
	}

}
