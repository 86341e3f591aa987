/*
 * Copies a file's data, plain, gzipped, gunzipped, encrypted or decrypted, and can then give the
 * destination the source's metadata. Each of the three public copies reads the source metadata
 * first and lets copyNonRegular deal with links, directories and special files. Otherwise copyData
 * replaces the destination with the data, and the metadata is applied only after the data is
 * written.
 */
package com.qualatia.util.linux;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.EncryptedFileFormat;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FileCopyProgressIndicator;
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
import java.util.zip.GZIPOutputStream;

/**
 * Copies files with their metadata. A symbolic link is copied as a link, a directory is created;
 * other special files (devices, pipes, sockets) have no data to copy and are left out.
 */
public class LinuxFileCopy extends FileCopy
{
	public void copyFile(ClientFile source, boolean decompressSource, ClientFile destination,
			boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		// Read before anything is written; for decryptFile it is the metadata of the encrypted
		// source file.
		ClientFileMetaData sourceMD = source.getMetaData();
		if (copyNonRegular(sourceMD, destination, copyMetaData))
			return;
		InputStream sourceStream = new FileInputStream(source);
		if (decompressSource)
			sourceStream = openGzip(sourceStream);
		copyData(sourceStream, destination, compressDestination, null, pauser, progress);
		// After the data: writing would change the modification time again, and a mode without
		// write permission set first would block the write.
		if (copyMetaData)
			destination.setMetaData(sourceMD);
	}
	
	public void encryptFile(ClientFile source, ClientFile destination, PublicKey publicKey, Key fileKey,
			boolean compress, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		ClientFileMetaData sourceMD = source.getMetaData();
		if (copyNonRegular(sourceMD, destination, copyMetaData))
			return;
		EncryptedFileFormat encryptedFormatter = new EncryptedFileFormat();
		encryptedFormatter.setEncryptionKeys(publicKey, fileKey);
		copyData(new FileInputStream(source), destination, compress, encryptedFormatter, pauser, progress);
		if (copyMetaData)
			destination.setMetaData(sourceMD);
	}
	
	public void decryptFile(ClientFile source, boolean decompress, PrivateKey unlockKey, ClientFile destination,
			boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		ClientFileMetaData sourceMD = source.getMetaData();
		if (copyNonRegular(sourceMD, destination, copyMetaData))
			return;
		// unlockKey opens the plain data of the encrypted source.
		InputStream sourceStream = new EncryptedFileFormat(source).getInputStream(unlockKey);
		if (decompress)
			sourceStream = openGzip(sourceStream);
		copyData(sourceStream, destination, false, null, pauser, progress);
		if (copyMetaData)
			destination.setMetaData(sourceMD);
	}
	
	/**
	 * Makes the link or directory sourceMD describes at destination; false for a regular file,
	 * whose data is still to be copied. Special files are skipped (true).
	 */
	private boolean copyNonRegular(ClientFileMetaData sourceMD, ClientFile destination, boolean copyMetaData) throws IOException
	{
		// Regular files return false and links and directories are made here; devices, pipes and
		// sockets return true with nothing created and no metadata applied.
		if (sourceMD.isRegularFile())
			return false;
		if (sourceMD.isSymlink())
		{
			// An existing item at destination would stand in the link's way, so it is removed
			// first.
			if (destination.exists())
				destination.delete();
			destination.mkSymlink(sourceMD.getSymlinkTarget(), false, false, false);
		}
		else if (sourceMD.isDirectory())
			destination.mkdirs();
		else
			return true;
		if (copyMetaData)
			destination.setMetaData(sourceMD);
		return true;
	}
	
	/**
	 * Replaces destination with the data of sourceStream (gzipped when compress, written through
	 * encryptedFormatter when there is one). Both streams are closed.
	 */
	private void copyData(InputStream sourceStream, ClientFile destination, boolean compress, EncryptedFileFormat encryptedFormatter,
			PauserControlleeIF pauser, FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		try
		{
			// Deleting first means a symbolic link at destination is replaced by a new file rather
			// than written through to its target.
			if (destination.exists())
				destination.delete();
			OutputStream destStream = new FileOutputStream(destination);
			try
			{
				if (encryptedFormatter != null)
					destStream = encryptedFormatter.getOutputStream(destStream);
				// Wrapped outside the encryptor, so data is gzipped first and the compressed bytes
				// are then encrypted.
				if (compress)
					destStream = new GZIPOutputStream(destStream);
				if (progress != null)
					progress.startingDataCopy();
				copyFork(sourceStream, destStream, pauser, progress);
				if (progress != null)
					progress.dataCopyFinished();
			}
			finally
			{
				// destStream is the outermost wrapper, so closing it lets the gzip stream write
				// its trailer; the finally blocks close both streams even when copyFork throws.
				destStream.close();
			}
		}
		finally
		{
			sourceStream.close();
		}
	}
}
