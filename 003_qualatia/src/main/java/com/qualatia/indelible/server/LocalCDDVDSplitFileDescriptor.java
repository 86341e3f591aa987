/*
 * Supplies the segments of one split file written for a local CD/DVD backup by asking the backup
 * server for each new segment file in turn. Each next() call passes the current segment number and
 * the compress, encrypt and pauser settings fixed at construction. It records the returned info
 * and then counts up. segmentFinished() hands a completed segment's file back to the same server.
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
	private boolean compress;
	private boolean encrypt;
	
	public LocalCDDVDSplitFileDescriptor(ClientFile sourceFile, boolean compress, boolean encrypt, LocalCDDVDBackupServer backupServer, PauserControlleeIF pauser)
	{
		this.sourceFile = sourceFile;
		this.compress = compress;
		this.encrypt = encrypt;
		this.backupServer = backupServer;
		this.pauser = pauser;
		segmentNum = 0;
		segmentInfo = new ArrayList();
	}
	
	public FilePath getFilePath()
	{
		return null;
	}

	public ClientFileMetaData getMetaData() throws IOException
	{
		return sourceFile.getMetaData();
	}

	public boolean hasNext() 
	{
		// Never reports an end; the caller decides when to stop asking for segments.
		return true;
	}

	public SplitFileSegmentInfo next()throws IOException
	{
		try
		{
			SplitFileSegmentInfo returnInfo = null;
			// segmentNum is bumped only after this call and the add succeed, so a failed advance
			// leaves it unchanged; the first call asks for segment 0, the second for 1.
			returnInfo = backupServer.advanceSegmentFile(sourceFile, segmentNum, compress, encrypt, pauser);
			segmentInfo.add(returnInfo);
			segmentNum ++;
			return returnInfo;
		} catch (AbortedException e)
		{
			// next() declares only IOException, so an abort is wrapped in AbortedError to get out
			// through it.
			throw new AbortedError(e);
		}
	}

	public void segmentFinished(SplitFileSegmentInfo finishedSegment) throws IOException
	{
		backupServer.segmentFileSegmentFinished(sourceFile, finishedSegment.getSegmentFile());
	}
	
	public SplitFileSegmentInfo[] getSegmentInfo()
	{
		// The infos come back in the order next() produced them.
		return (SplitFileSegmentInfo[])segmentInfo.toArray(new SplitFileSegmentInfo[segmentInfo.size()]);
	}
}
