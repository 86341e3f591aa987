package com.qualatia.util;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An AppleSingle file (RFC 1740): a big-endian header, a table of entries (id, offset, length)
 * and the entries' data (1 = data fork, 2 = resource fork, 3 = real name, 8 = dates, 9 = Finder
 * info, …). A file whose name starts with "._" is written as AppleDouble, which has the same
 * layout. Entries are added with createEntry() and written with writeEntries(), or read with
 * getEntryInputStream() and streamData().
 */
public class AppleSingleFormat
{
	public static final int kAppleSingleMagic = 0x00051600;
	public static final int kAppleDoubleMagic = 0x00051607;
	public static final int kVersion = 0x00020000;
	public static final int kDataForkEntry = 1;
	public static final int kResourceForkEntry = 2;
	private static final int kHeaderLength = 26;
	private static final int kDescriptorLength = 12;
	private File file;
	private InputStream sourceStream;
	private int magic = kAppleSingleMagic;
	private ArrayList<int []> newEntries = new ArrayList<int []>();		// {id, length}
	private ArrayList<DataSource> newEntrySources = new ArrayList<DataSource>();
	private HashMap<Integer, byte []> streamedEntries = new HashMap<Integer, byte []>();
	
	public AppleSingleFormat(File file)
	{
		this.file = file;
		if (file.getName().startsWith("._"))
			magic = kAppleDoubleMagic;
	}
	
	public AppleSingleFormat(InputStream sourceStream)
	{
		this.sourceStream = sourceStream;
	}
	
	/**
	 * Adds an entry of length bytes, read from source when the entries are written.
	 */
	public void createEntry(int entryID, int length, DataSource source)
	{
		newEntries.add(new int[]{entryID, length});
		newEntrySources.add(source);
	}
	
	public int getNumEntries()
	{
		return newEntries.size();
	}
	
	/**
	 * Writes the file given to the constructor.
	 */
	public void writeEntries(PauserControlleeIF pauser, FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		OutputStream fileStream = new FileOutputStream(file);
		try
		{
			writeEntries(fileStream, pauser, progress);
		}
		finally
		{
			fileStream.close();
		}
	}
	
	/**
	 * Writes the header and the entries to destStream, which stays open. The fork entries' bytes
	 * are reported to progress.
	 */
	public void writeEntries(OutputStream destStream, PauserControlleeIF pauser, FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		DataOutputStream headerStream = new DataOutputStream(destStream);
		headerStream.writeInt(magic);
		headerStream.writeInt(kVersion);
		headerStream.write(new byte[16]);
		headerStream.writeShort(newEntries.size());
		int offset = kHeaderLength + newEntries.size() * kDescriptorLength;
		for (int [] curEntry:newEntries)
		{
			headerStream.writeInt(curEntry[0]);
			headerStream.writeInt(offset);
			headerStream.writeInt(curEntry[1]);
			offset += curEntry[1];
		}
		headerStream.flush();
		byte [] buffer = new byte[64 * 1024];
		for (int curEntryNum = 0; curEntryNum < newEntries.size(); curEntryNum++)
		{
			int entryID = newEntries.get(curEntryNum)[0];
			long bytesLeft = newEntries.get(curEntryNum)[1];
			InputStream entryStream = newEntrySources.get(curEntryNum).getInputStream();
			try
			{
				while (bytesLeft > 0)
				{
					if (pauser != null)
						pauser.checkPauseAndAbort();
					int bytesRead = entryStream.read(buffer, 0, (int)Math.min(buffer.length, bytesLeft));
					if (bytesRead < 0)
						throw new EOFException("Entry "+entryID+" is shorter than its length");
					destStream.write(buffer, 0, bytesRead);
					bytesLeft -= bytesRead;
					if (progress != null && (entryID == kDataForkEntry || entryID == kResourceForkEntry))
						progress.updateProgress(bytesRead);
				}
			}
			finally
			{
				entryStream.close();
			}
		}
		destStream.flush();
	}
	
	/**
	 * An entry of the file, or (after streamData) one of the stream's other entries.
	 */
	public InputStream getEntryInputStream(int entryID) throws IOException
	{
		if (file == null)
		{
			byte [] entryData = streamedEntries.get(entryID);
			if (entryData == null)
				throw new IOException("No entry "+entryID);
			return new ByteArrayInputStream(entryData);
		}
		DataInputStream fileStream = new DataInputStream(new FileInputStream(file));
		try
		{
			int [][] descriptors = readHeader(fileStream);
			for (int [] curDescriptor:descriptors)
			{
				if (curDescriptor[0] == entryID)
				{
					fileStream.skipNBytes(curDescriptor[1] - kHeaderLength - descriptors.length * kDescriptorLength);
					byte [] entryData = new byte[curDescriptor[2]];
					fileStream.readFully(entryData);
					return new ByteArrayInputStream(entryData);
				}
			}
		}
		finally
		{
			fileStream.close();
		}
		throw new IOException("No entry "+entryID+" in "+file);
	}
	
	/**
	 * Reads the stream given to the constructor: the data fork goes to dataStream, the resource
	 * fork to resourceStream and the other entries are kept for getEntryInputStream().
	 */
	public void streamData(OutputStream dataStream, OutputStream resourceStream, PauserControlleeIF pauser, FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		DataInputStream inStream = new DataInputStream(sourceStream);
		int [][] descriptors = readHeader(inStream);
		java.util.Arrays.sort(descriptors, (first, second) -> Integer.compare(first[1], second[1]));
		long position = kHeaderLength + descriptors.length * kDescriptorLength;
		byte [] buffer = new byte[64 * 1024];
		for (int [] curDescriptor:descriptors)
		{
			inStream.skipNBytes(curDescriptor[1] - position);
			OutputStream entryDest;
			ByteArrayOutputStream keptEntry = null;
			if (curDescriptor[0] == kDataForkEntry)
				entryDest = dataStream;
			else if (curDescriptor[0] == kResourceForkEntry)
				entryDest = resourceStream;
			else
				entryDest = keptEntry = new ByteArrayOutputStream();
			long bytesLeft = curDescriptor[2];
			while (bytesLeft > 0)
			{
				if (pauser != null)
					pauser.checkPauseAndAbort();
				int bytesRead = inStream.read(buffer, 0, (int)Math.min(buffer.length, bytesLeft));
				if (bytesRead < 0)
					throw new EOFException("AppleSingle data ends inside entry "+curDescriptor[0]);
				entryDest.write(buffer, 0, bytesRead);
				bytesLeft -= bytesRead;
				if (progress != null && keptEntry == null)
					progress.updateProgress(bytesRead);
			}
			if (keptEntry != null)
				streamedEntries.put(curDescriptor[0], keptEntry.toByteArray());
			position = curDescriptor[1] + curDescriptor[2];
		}
	}
	
	/**
	 * The entry descriptors: {id, offset, length}.
	 */
	private int [][] readHeader(DataInputStream inStream) throws IOException
	{
		int readMagic = inStream.readInt();
		if (readMagic != kAppleSingleMagic && readMagic != kAppleDoubleMagic)
			throw new IOException("Not an AppleSingle or AppleDouble file");
		inStream.readInt();		// version
		inStream.skipNBytes(16);
		int numEntries = inStream.readUnsignedShort();
		int [][] descriptors = new int[numEntries][3];
		for (int curEntryNum = 0; curEntryNum < numEntries; curEntryNum++)
		{
			descriptors[curEntryNum][0] = inStream.readInt();
			descriptors[curEntryNum][1] = inStream.readInt();
			descriptors[curEntryNum][2] = inStream.readInt();
		}
		return descriptors;
	}
}
