/*
 * Copies one ClientFile's bytes to another through plain file streams, optionally reading the
 * source as gzip and writing the destination as gzip. The inherited copyFork does the byte
 * transfer, pausing and progress reporting; this class only opens, wraps and closes the streams.
 */
package com.qualatia.util.windows;

import com.qualatia.util.ClientFile;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FileCopyProgressIndicator;
import com.qualatia.util.PauseAbort;
import com.qualatia.util.exceptions.AbortedException;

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

public class WindowsFileCopy extends FileCopy
{

	@Override
	public void copyFile(ClientFile source, boolean decompressSource,
			ClientFile destination, boolean compressDestination,
			boolean copyMetaData, PauseAbort pauser,
			FileCopyProgressIndicator progress) throws IOException,
			AbortedException
	{
		// The ClientFile is handed to FileInputStream as a File, so the copy works on the file's
		// single data stream.
		InputStream sourceStream = new FileInputStream(source);
		// GZIPInputStream reads the gzip header as soon as it is built, so a source that is not
		// gzip data fails here with an IOException, before any copying starts.
		if (decompressSource)
			sourceStream = new GZIPInputStream(sourceStream);
		OutputStream destStream = new FileOutputStream(destination);
		if (compressDestination)
			destStream = new GZIPOutputStream(destStream);
	
		try
		{
			copyFork(sourceStream, destStream, pauser, progress);
		}
		finally
		{
			// The nested finally closes the destination, writing any gzip trailer, even when
			// closing the source throws.
			try
			{
				sourceStream.close();
			}
			finally
			{
				destStream.close();
			}
		}
	}

	@Override
	public void encryptFile(ClientFile source, ClientFile destination,
			PublicKey publicKey, Key fileKey, boolean compress,
			boolean copyMetaData, PauseAbort pauser,
			FileCopyProgressIndicator progress) throws IOException,
			AbortedException
	{
		
	}


	@Override
	public void decryptFile(ClientFile source, boolean decompress,
			PrivateKey unlockKey, ClientFile destination, boolean copyMetaData,
			PauseAbort pauser, FileCopyProgressIndicator progress)
			throws IOException, AbortedException
	{
		
	}

}
