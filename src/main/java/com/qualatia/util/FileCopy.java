package com.qualatia.util;

import com.qualatia.util.formats.splitfile.SplitFileDescriptor;
import com.qualatia.util.formats.splitfile.SplitFileSegmentInfo;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The platform's way of copying a file with its metadata (SystemInfo.getFileCopy()), optionally
 * gzip compressing or decompressing it, or encrypting and decrypting it in EncryptedFileFormat.
 */
public abstract class FileCopy
{
	private static final int kBufferSize = 64 * 1024;
	
	public FileCopy()
	{
	}
	
	/**
	 * Copies source to destination, replacing it. decompressSource: the source is gzipped;
	 * compressDestination: gzip the copy; copyMetaData: give the copy the source's metadata.
	 */
	public void copyFile(ClientFile source, boolean decompressSource, ClientFile destination,
			boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		throw new UnsupportedOperationException(getClass().getName()+" copies files as packages");
	}
	
	/**
	 * Writes source to destination in EncryptedFileFormat, its data encrypted with fileKey and
	 * fileKey wrapped with publicKey.
	 */
	public void encryptFile(ClientFile source, ClientFile destination, PublicKey publicKey, Key fileKey,
			boolean compress, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		throw new UnsupportedOperationException(getClass().getName()+" copies files as packages");
	}
	
	/**
	 * Reverses encryptFile, unlocking the file key with unlockKey.
	 */
	public void decryptFile(ClientFile source, boolean decompress, PrivateKey unlockKey, ClientFile destination,
			boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		throw new UnsupportedOperationException(getClass().getName()+" copies files as packages");
	}
	
	/**
	 * Writes the data of source over the segments destination hands out, each filled up to its
	 * segment length. The metadata is kept by whoever records the segments, so copyMetaData plays
	 * no part.
	 */
	public void copyFile(ClientFile source, boolean decompressSource, SplitFileDescriptor destination,
			boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		InputStream sourceStream = new FileInputStream(source);
		if (decompressSource)
			sourceStream = openGzip(sourceStream);
		OutputStream destStream = new SegmentedOutputStream(destination);
		if (compressDestination)
			destStream = new GZIPOutputStream(destStream);
		copyForkAndClose(sourceStream, destStream, pauser, progress);
	}
	
	/**
	 * As copyFile to segments, the data encrypted as by encryptFile.
	 */
	public void encryptFile(ClientFile source, SplitFileDescriptor destination, PublicKey publicKey, Key fileKey,
			boolean compress, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		InputStream sourceStream = new FileInputStream(source);
		OutputStream destStream = null;
		try
		{
			EncryptedFileFormat encryptedFormatter = new EncryptedFileFormat();
			encryptedFormatter.setEncryptionKeys(publicKey, fileKey);
			destStream = encryptedFormatter.getOutputStream(new SegmentedOutputStream(destination));
		}
		finally
		{
			if (destStream == null)
				sourceStream.close();
		}
		if (compress)
			destStream = new GZIPOutputStream(destStream);
		copyForkAndClose(sourceStream, destStream, pauser, progress);
	}
	
	/**
	 * Writes into the segments of a split file one after another. A segment is reported finished,
	 * with the length written, when it is full and when the stream is closed.
	 */
	private static class SegmentedOutputStream extends OutputStream
	{
		private SplitFileDescriptor destination;
		private SplitFileSegmentInfo curSegment;
		private OutputStream curStream;
		private long curSegmentBytes;
		
		SegmentedOutputStream(SplitFileDescriptor destination)
		{
			this.destination = destination;
		}
		
		public void write(int writeByte) throws IOException
		{
			write(new byte[]{(byte)writeByte}, 0, 1);
		}
		
		public void write(byte [] buffer, int offset, int length) throws IOException
		{
			while (length > 0)
			{
				if (curStream == null)
				{
					curSegment = destination.next();
					curStream = new FileOutputStream(curSegment.getSegmentFile());
					curSegmentBytes = 0;
				}
				int writeLength = (int)Math.min(length, curSegment.getSegmentLength() - curSegmentBytes);
				curStream.write(buffer, offset, writeLength);
				curSegmentBytes += writeLength;
				offset += writeLength;
				length -= writeLength;
				if (curSegmentBytes >= curSegment.getSegmentLength())
					finishSegment();
			}
		}
		
		private void finishSegment() throws IOException
		{
			curStream.close();
			curStream = null;
			curSegment.setSegmentLength(curSegmentBytes);
			destination.segmentFinished(curSegment);
		}
		
		public void close() throws IOException
		{
			if (curStream != null)
				finishSegment();
		}
	}
	
	/**
	 * Joins the segments of a file that was split over several volumes into destination.
	 */
	public void copyFile(SplitFileDescriptor source, boolean decompressSource, ClientFile destination,
			boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		if (compressDestination)
			throw new UnsupportedOperationException("Split files are not compressed on restore");
		InputStream sourceStream = openSegments(source, decompressSource);
		OutputStream destStream = null;
		try
		{
			destStream = new FileOutputStream(destination);
		}
		finally
		{
			if (destStream == null)
				sourceStream.close();
		}
		copyForkAndClose(sourceStream, destStream, pauser, progress);
		if (copyMetaData)
			destination.setMetaData(source.getMetaData());
	}
	
	/**
	 * Joins the segments of an encrypted file that was split over several volumes and decrypts it
	 * into destination.
	 */
	public void decryptFile(SplitFileDescriptor source, boolean decompressSource, PrivateKey unlockKey, ClientFile destination,
			boolean copyMetaData, PauserControlleeIF pauser, FileCopyProgressIndicatorIF progress)
			throws IOException, AbortedException
	{
		InputStream segmentStream = openSegments(source, false);
		InputStream sourceStream = null;
		OutputStream destStream = null;
		try
		{
			sourceStream = new EncryptedFileFormat(segmentStream).getInputStream(unlockKey);
			if (decompressSource)
				sourceStream = new GZIPInputStream(sourceStream);
			destStream = new FileOutputStream(destination);
		}
		finally
		{
			if (destStream == null)
				segmentStream.close();
		}
		copyForkAndClose(sourceStream, destStream, pauser, progress);
		if (copyMetaData)
			destination.setMetaData(source.getMetaData());
	}
	
	/**
	 * The segments' data one after another. A segment is opened when the one before it is used
	 * up, and reported finished to the descriptor when it has been read (the descriptor may then
	 * ask for the next volume).
	 */
	private InputStream openSegments(final SplitFileDescriptor source, boolean decompress) throws IOException
	{
		InputStream joined = new InputStream()
		{
			SplitFileSegmentInfo curSegment;
			InputStream curStream;
			
			private boolean nextSegment() throws IOException
			{
				if (curStream != null)
				{
					curStream.close();
					curStream = null;
					source.segmentFinished(curSegment);
				}
				if (!source.hasNext())
					return false;
				curSegment = source.next();
				curStream = new FileInputStream(curSegment.getSegmentFile());
				return true;
			}
			
			public int read() throws IOException
			{
				byte [] oneByte = new byte[1];
				return read(oneByte, 0, 1) < 0 ? -1 : oneByte[0] & 0xff;
			}
			
			public int read(byte [] buffer, int offset, int length) throws IOException
			{
				while (curStream != null || nextSegment())
				{
					int bytesRead = curStream.read(buffer, offset, length);
					if (bytesRead >= 0)
						return bytesRead;
					if (!nextSegment())
						return -1;
				}
				return -1;
			}
			
			public void close() throws IOException
			{
				if (curStream != null)
					curStream.close();
			}
		};
		return decompress ? openGzip(joined) : joined;
	}
	
	/**
	 * Wraps in for gzip decompression; in is closed when the gzip header cannot be read.
	 */
	protected static InputStream openGzip(InputStream in) throws IOException
	{
		try
		{
			return new GZIPInputStream(in);
		}
		catch (IOException e)
		{
			in.close();
			throw e;
		}
	}
	
	// The FilePackage forms are given by platforms that copy files as packages of streams.
	
	public void copyFile(User backupSetUser, FilePackage filePackage, boolean decompressSource,
			ClientFile destination, boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		throw new UnsupportedOperationException("File packages are not supported on this platform");
	}
	
	public void copyFile(FilePackage sourcePackage, boolean decompressSource, SplitFileDescriptor destination,
			boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		throw new UnsupportedOperationException("File packages are not supported on this platform");
	}
	
	public void encryptFile(User backupSetUser, String fileName, FilePackage filePackage, ClientFile destination,
			PublicKey publicKey, Key fileKey, boolean compressDestination, boolean copyMetaData,
			PauserControlleeIF pauser, FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		throw new UnsupportedOperationException("File packages are not supported on this platform");
	}
	
	public void decryptFile(User backupSetUser, FilePackage filePackage, boolean decompressSource,
			PrivateKey unlockKey, ClientFile destination, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		throw new UnsupportedOperationException("File packages are not supported on this platform");
	}
	
	public void encryptFile(User backupSetUser, ClientFile source, ClientFile destination, PublicKey publicKey, Key fileKey,
			boolean compress, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		throw new UnsupportedOperationException("Not supported on this platform");
	}
	
	/**
	 * Copies all of sourceStream to destStream, checking for pause and abort between blocks. The
	 * streams stay open.
	 */
	protected void copyFork(InputStream sourceStream, OutputStream destStream, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		copyForkViaStream(sourceStream, destStream, pauser, progress);
	}
	
	/**
	 * As copyFork, then closes both streams.
	 */
	private void copyForkAndClose(InputStream sourceStream, OutputStream destStream, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		try
		{
			copyFork(sourceStream, destStream, pauser, progress);
		}
		finally
		{
			sourceStream.close();
			destStream.close();
		}
	}
	
	/**
	 * As copyFork; returns the number of bytes copied.
	 */
	public long copyForkViaStream(InputStream sourceStream, OutputStream destStream, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException
	{
		byte [] buffer = new byte[kBufferSize];
		long totalBytesCopied = 0;
		int bytesRead;
		while ((bytesRead = sourceStream.read(buffer)) > 0)
		{
			if (pauser != null)
				pauser.checkPauseAndAbort();
			destStream.write(buffer, 0, bytesRead);
			totalBytesCopied += bytesRead;
			if (progress != null)
				progress.updateProgress(bytesRead);
		}
		return totalBytesCopied;
	}
}
