/*
 * Copies Mac OS X files together with their resource forks and metadata, and can pack them into or
 * unpack them from gzip-compressed or encrypted AppleSingle containers. The public entry points
 * pick a worker routine from the runtime types of source and destination. A plain copy streams the
 * data fork and then the resource fork through copyFork. Compression writes the name, metadata and
 * both forks as AppleSingle entries through gzip, and decompression or decryption parses such a
 * container and streams its forks back out. Each worker checks the pauser before starting and
 * applies metadata to the destination only after the content is written.
 */
package com.qualatia.util.macos.macosx;

import com.qualatia.util.AppleSingleFormat;
import com.qualatia.util.ByteArrayDataSource;
import com.qualatia.util.ClientFile;
import com.qualatia.util.DataSource;
import com.qualatia.util.EncryptedFileFormat;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FileCopyProgressIndicator;
import com.qualatia.util.FileDataSource;
import com.qualatia.util.InputStreamDataSource;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.exceptions.DestinationFullException;
import com.qualatia.util.macos.ResourceForkDataSource;
import com.qualatia.util.macos.ResourceForkInputStream;
import com.qualatia.util.macos.ResourceForkOutputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MacOSXFileCopy extends FileCopy
{
	/**
	 * Stored with kStuffitCreator as the destination's type and creator whenever a copy compresses
	 * its destination; this class only writes these values and never compares them.
	 */
	static final int kGzipType = 0x477A6970;
	static final int kStuffitCreator = 0x53495478;
	
	public MacOSXFileCopy()
	{
		super();
	}
	
	/**
	 * The type checks are tried in order: an HFS pair first, then an HFS source with a
	 * MacOSXClientFile destination, then any MacOSXClientFile source. The third branch casts the
	 * destination to MacOSXClientFile without checking it first.
	 */
	public void copyFile(ClientFile source, boolean decompressSource, ClientFile destination, boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser, FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		if (source instanceof MacOSXHFSClientFile && destination instanceof MacOSXHFSClientFile)
		{
			copyHFSToHFSFile((MacOSXHFSClientFile)source, decompressSource, (MacOSXHFSClientFile)destination, compressDestination, copyMetaData, pauser, progress);
		}
		else
			if (source instanceof MacOSXHFSClientFile && destination instanceof MacOSXClientFile)
			{
				copyHFSFileToFile((MacOSXHFSClientFile)source, decompressSource, (MacOSXClientFile)destination, compressDestination, copyMetaData, pauser, progress);
			}
			else
				if (source instanceof MacOSXClientFile)
				{
					copyToFile((MacOSXClientFile)source, decompressSource, (MacOSXClientFile)destination, compressDestination, copyMetaData, pauser, progress);
				}
				else
				{
					// Reached only when the source is not a MacOSXClientFile of either kind.
					throw new IOException("Source/destination copying not supported");
				}
	}
	
	/**
	 * Copies a file from an HFS volume to a regular volume
	 * @param source
	 * @param destination
	 * @param compressDestination
	 * @param pauser
	 * @param progress
	 * @throws IOException
	 * @throws AbortedException
	 */
	public void copyHFSFileToFile(MacOSXHFSClientFile source, boolean decompressSource, MacOSXClientFile destination, boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser, FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		pauser.checkPauseAndAbort();
		InputStream		sourceStream;
		OutputStream	destStream;
		// Both flags depend only on the name suffix, so a name ending ".as.gz" sets
		// sourceCompressed as well, because it also ends with ".gz".
		boolean sourceCompressed = false;
		boolean sourceAppleSingleFormat = false;
		if (source.getName().endsWith(".gz"))
		{
			sourceCompressed = true;
		}
		if (source.getName().endsWith(".as.gz"))
		{
			sourceAppleSingleFormat = true;
		}
		MacOSXHFSFileMetaData sourceMD = (MacOSXHFSFileMetaData)source.getMetaData();

		// Only regular files and symbolic links are acted on; any other file type reaches default
		// and copies nothing.
		switch(sourceMD.getFileType())
		{
		case MacOSXFileMetaData.kRegularFileType:
			pauser.checkPauseAndAbort();
			// The existing destination is removed first, so the copy always starts from a new
			// file.
			if (destination.exists())
				destination.delete();

			// On this path, asking to decompress a ".gz" source throws InternalError, which is an
			// Error rather than an IOException, so a caller that catches only the declared
			// exceptions will not catch it.
			if (decompressSource && sourceCompressed)
			{
				throw new InternalError("Decompression not supported to non-HFS volume");
			}
			else
			{
				// For an uncompressed copy the data fork goes stream to stream, but the resource
				// fork is passed to the destination as a data source whose length comes from the
				// source metadata.
				if (!compressDestination)
				{
					sourceStream = new FileInputStream(source);
					destStream = new FileOutputStream(destination);
					try
					{
						copyFork(sourceStream, destStream, pauser, progress);
					} catch (IOException e)
					{
						// Only an IOException whose message begins "No space" becomes
						// DestinationFullException naming both paths; any other one is rethrown
						// unchanged, and the finally block closes both streams in either case.
						if (e.getMessage().startsWith("No space"))
							throw (new DestinationFullException("Out of space copying file " + source.getAbsolutePath() + " to " + destination.getAbsolutePath()));
						else
							throw e;

					} finally
					{
						sourceStream.close();
						destStream.close();
					}

					pauser.checkPauseAndAbort();

					sourceStream = new ResourceForkInputStream(source);
					InputStreamDataSource dataSource = new InputStreamDataSource(sourceStream);
					destination.sendResourceForkData(dataSource, (int)sourceMD.getResourceLength());
				}
			}
			// The destination name must end ".as.gz". Entries are registered in this order: real
			// name, the metadata entries added by outputToAppleSingleFormat, data fork, resource
			// fork. The forks are read from the source only when writeEntries runs.
			if (compressDestination)
			{
				if (!destination.getName().endsWith(".as.gz"))
				{
					throw new IllegalArgumentException("Compressed file destination names should end with .az.gz");
				}
				AppleSingleFormat destinationAS = new AppleSingleFormat(destination);
				// getBytes uses the JVM's default charset, so the bytes stored for the name depend
				// on that setting.
				byte [] fileNameBytes = source.getName().getBytes();
				DataSource fileNameSource = new ByteArrayDataSource(fileNameBytes);
				// AppleSingle entries: 3 = real name, 1 = data fork, 2 = resource fork
				destinationAS.createEntry(3, fileNameBytes.length, fileNameSource);
				sourceMD.outputToAppleSingleFormat(destinationAS);
				DataSource data = new FileDataSource(source);
				destinationAS.createEntry(AppleSingleFormat.kDataForkEntry, (int)sourceMD.getDataLength(), data);
				DataSource resource = new ResourceForkDataSource(source);
				destinationAS.createEntry(AppleSingleFormat.kResourceForkEntry, (int)sourceMD.getResourceLength(), resource);
				destStream = new FileOutputStream(destination);
				// The gzip stream wraps the file stream, so closing it in the finally block writes
				// the gzip trailer and closes the file.
				destStream = new GZIPOutputStream(destStream);

				try
				{
					destinationAS.writeEntries(destStream, pauser, progress);
				} catch (IOException e)
				{
					if (e.getMessage().startsWith("No space"))
						throw (new DestinationFullException("Out of space copying file " + source.getAbsolutePath() + " to " + destination.getAbsolutePath()));
					else
						throw e;

				} finally
				{
					destStream.close();
				}
			}
			if (compressDestination)
			{
				// This changes the source's own metadata object, which is the same object handed
				// to the destination below.
				sourceMD.setType(kGzipType);
				sourceMD.setCreator(kStuffitCreator);
			}
			destination.setMetaData(sourceMD);
			try
			{
				// Runs after setMetaData. An out-of-space failure here is mapped the same way as
				// in the fork copies.
				destination.writeASData(pauser, progress);
			} catch (IOException e)
			{
				if (e.getMessage().startsWith("No space"))
					throw (new DestinationFullException("Out of space copying file " + source.getAbsolutePath() + " to " + destination.getAbsolutePath()));
				else
					throw e;

			}
			break;
		case MacOSXFileMetaData.kSymbolicLinkType:
			// A symbolic link is recreated with the same target; no content is copied and no
			// metadata is set on this path.
			destination.mkSymLink(sourceMD.getSymlinkTarget());					
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies from one non-HFS file to another non-HFS file
	 * @param source
	 * @param decompressSource
	 * @param destination
	 * @param compressDestination
	 * @param pauser
	 * @param progress
	 * @throws IOException
	 * @throws AbortedException
	 */
	public void copyToFile(MacOSXClientFile source, boolean decompressSource, MacOSXClientFile destination, boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser, FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		pauser.checkPauseAndAbort();
		InputStream		sourceStream;
		OutputStream	destStream;
		boolean sourceCompressed = false;
		boolean sourceAppleSingleFormat = false;
		// Suffix flags are derived exactly as in the HFS routines, so ".as.gz" also counts as
		// compressed.
		if (source.getName().endsWith(".gz"))
		{
			sourceCompressed = true;
		}
		if (source.getName().endsWith(".as.gz"))
		{
			sourceAppleSingleFormat = true;
		}
		MacOSXFileMetaData sourceMD = (MacOSXFileMetaData)source.getMetaData();

		switch(sourceMD.getFileType())
		{
		case MacOSXFileMetaData.kSymbolicLinkType:
			destination.mkSymLink(sourceMD.getSymlinkTarget());					
			break;
		case MacOSXFileMetaData.kRegularFileType:
			pauser.checkPauseAndAbort();
			// A straight fork copy happens unless the source is being decompressed or
			// compression is asked for.
			if (!(decompressSource && sourceCompressed) && !compressDestination)
			{
				sourceStream = new FileInputStream(source);
				destStream = new FileOutputStream(destination);
				// This routine does no "No space" mapping, so any IOException from copyFork
				// reaches the caller unchanged after the streams are closed.
				try
				{
					copyFork(sourceStream, destStream, pauser, progress);
				} finally
				{
					sourceStream.close();
					destStream.close();
				}
				pauser.checkPauseAndAbort();
				// The resource fork is copied only when the source reports more than one fork,
				// whereas the HFS-to-HFS copy always copies it.
				if (source.getNumForks() > 1)
				{
					sourceStream = new ResourceForkInputStream(source);
					destStream = new ResourceForkOutputStream(destination);
					copyFork(sourceStream, destStream, pauser, progress);
					sourceStream.close();
					destStream.close();
				}
			}
			// The source name must end ".as.gz". The gunzipped AppleSingle stream is split into
			// the destination's data fork and resource fork. The container's stored metadata is
			// then loaded into sourceMD, so the destination gets the archived metadata rather than
			// the metadata of the ".gz" file.
			if (decompressSource && sourceCompressed)
			{
				if (!source.getName().endsWith(".as.gz"))
				{
					throw new IllegalArgumentException("Compressed file source names should end with .as.gz");
				}
				sourceStream = new GZIPInputStream(new FileInputStream(source));
				try
				{
					AppleSingleFormat appleSingleFormat = new AppleSingleFormat(sourceStream);
					destStream = new FileOutputStream(destination);
					ResourceForkOutputStream rsrcDestStream = new ResourceForkOutputStream(destination);
					appleSingleFormat.streamData(destStream, rsrcDestStream, pauser, progress);
					destStream.close();
					rsrcDestStream.close();
					sourceMD.setFromAppleSingleFormat(appleSingleFormat);
				} finally
				{
					sourceStream.close();
				}
			}
			if (compressDestination)
			{
				if (!destination.getName().endsWith(".as.gz"))
				{
					throw new IllegalArgumentException("Compressed file destination names should end with .az.gz");
				}
				AppleSingleFormat destinationAS = new AppleSingleFormat(destination);
				byte [] fileNameBytes = source.getName().getBytes();
				DataSource fileNameSource = new ByteArrayDataSource(fileNameBytes);
				// AppleSingle entries: 3 = real name, 1 = data fork, 2 = resource fork
				destinationAS.createEntry(3, fileNameBytes.length, fileNameSource);
				sourceMD.outputToAppleSingleFormat(destinationAS);
				DataSource data = new FileDataSource(source);
				destinationAS.createEntry(AppleSingleFormat.kDataForkEntry, (int)sourceMD.getDataLength(), data);
				DataSource resource = new ResourceForkDataSource(source);
				destinationAS.createEntry(AppleSingleFormat.kResourceForkEntry, (int)sourceMD.getResourceLength(), resource);
				destStream = new FileOutputStream(destination);
				destStream = new GZIPOutputStream(destStream);

				destinationAS.writeEntries(destStream, pauser, progress);
				destStream.close();
			}

			// The destination's metadata is expected to be MacOSXHFSFileMetaData. It is filled
			// from the source, given the gzip type and creator if compressed, and then written
			// back.
			MacOSXHFSFileMetaData destinationMD = (MacOSXHFSFileMetaData)destination.getMetaData();
			destinationMD.setFromMetaData(sourceMD);
			if (compressDestination)
			{
				destinationMD.setType(kGzipType);
				destinationMD.setCreator(kStuffitCreator);
			}
			destination.setMetaData(destinationMD);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Copies a file from one HFS location to another HFS location.
	 * @param source
	 * @param destination
	 * @param compressDestination
	 * @param pauser
	 * @param progress
	 * @throws IOException
	 * @throws AbortedException
	 */
	public void copyHFSToHFSFile(MacOSXHFSClientFile source, boolean decompressSource, MacOSXHFSClientFile destination, boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser, FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		pauser.checkPauseAndAbort();
		InputStream		sourceStream;
		OutputStream	destStream;
		boolean sourceCompressed = false;
		boolean sourceAppleSingleFormat = false;
		if (source.getName().endsWith(".gz"))
		{
			sourceCompressed = true;
		}
		if (source.getName().endsWith(".as.gz"))
		{
			sourceAppleSingleFormat = true;
		}

		MacOSXHFSFileMetaData sourceMD = (MacOSXHFSFileMetaData)source.getMetaData();
		// A null metadata object or a missing source fails here, before anything is written to the
		// destination.
		if (sourceMD == null || !source.exists())
			throw new FileNotFoundException("Can't find source file " + source.getAbsolutePath());
		switch (sourceMD.getFileType())
		{
		case MacOSXFileMetaData.kRegularFileType:
			pauser.checkPauseAndAbort();
			// Decompression takes precedence. Because of the else-if, the plain fork copy runs
			// only when the source is not being decompressed and compression is not requested.
			// Unlike copyHFSFileToFile, this routine does not delete the destination first.
			if (decompressSource && sourceCompressed)
			{
				if (!source.getName().endsWith(".as.gz"))
				{
					throw new IllegalArgumentException("Compressed file source names should end with .as.gz");
				}
				sourceStream = new GZIPInputStream(new FileInputStream(source));
				try {
					AppleSingleFormat appleSingleFormat = new AppleSingleFormat(sourceStream);
					destStream = new FileOutputStream(destination);
					ResourceForkOutputStream rsrcDestStream = new ResourceForkOutputStream(destination);

					appleSingleFormat.streamData(destStream, rsrcDestStream, pauser, progress);
					destStream.close();
					rsrcDestStream.close();
					
					sourceMD.setFromAppleSingleFormat(appleSingleFormat);
				} finally {
					sourceStream.close();
				}
			}
			else
				if (!compressDestination)
				{
					sourceStream = new FileInputStream(source);
					destStream = new FileOutputStream(destination);
					try {
						copyFork(sourceStream, destStream, pauser, progress);
					} catch (IOException e) {
						if (e.getMessage().startsWith("No space"))
							throw (new DestinationFullException("Out of space copying file " + source.getAbsolutePath() + " to " + destination.getAbsolutePath()));
						else
							throw e;
							
					} finally {
						sourceStream.close();
						destStream.close();
					}
					// For HFS-to-HFS copies the resource fork is always copied after the data
					// fork, with the same out-of-space mapping.
					pauser.checkPauseAndAbort();
					sourceStream = new ResourceForkInputStream(source);
					destStream = new ResourceForkOutputStream(destination);
					try {
						copyFork(sourceStream, destStream, pauser, progress);
					} catch (IOException e) {
						if (e.getMessage().startsWith("No space"))
							throw (new DestinationFullException("Out of space copying file " + source.getAbsolutePath() + " to " + destination.getAbsolutePath()));
						else
							throw e;
							
					} finally {
						sourceStream.close();
						destStream.close();
					}
				}
			// This builds the same gzip-compressed AppleSingle layout as the other copy routines;
			// here an IOException from writeEntries is not mapped.
			if (compressDestination)
			{
				if (!destination.getName().endsWith(".as.gz"))
				{
					throw new IllegalArgumentException("Compressed file destination names should end with .az.gz");
				}
				AppleSingleFormat destinationAS = new AppleSingleFormat(destination);
				byte [] fileNameBytes = source.getName().getBytes();
				DataSource fileNameSource = new ByteArrayDataSource(fileNameBytes);
				// AppleSingle entries: 3 = real name, 1 = data fork, 2 = resource fork
				destinationAS.createEntry(3, fileNameBytes.length, fileNameSource);
				sourceMD.outputToAppleSingleFormat(destinationAS);
				DataSource data = new FileDataSource(source);
				destinationAS.createEntry(AppleSingleFormat.kDataForkEntry, (int)sourceMD.getDataLength(), data);
				DataSource resource = new ResourceForkDataSource(source);
				destinationAS.createEntry(AppleSingleFormat.kResourceForkEntry, (int)sourceMD.getResourceLength(), resource);
				destStream = new FileOutputStream(destination);
				destStream = new GZIPOutputStream(destStream);

				try {
					destinationAS.writeEntries(destStream, pauser, progress);
				} finally {
					destStream.close();
				}
			}
			// Metadata is applied only after all fork content is written. It copies the source
			// fields into the destination's own metadata object rather than handing over sourceMD
			// itself.
			MacOSXHFSFileMetaData destinationMD = (MacOSXHFSFileMetaData)destination.getMetaData();
			destinationMD.setFromMetaData(sourceMD);
			if (compressDestination)
			{
				destinationMD.setType(kGzipType);
				destinationMD.setCreator(kStuffitCreator);
			}
			destination.setMetaData(destinationMD);
			break;
		case MacOSXFileMetaData.kSymbolicLinkType:
			destination.mkSymLink(sourceMD.getSymlinkTarget());		
			// Reuses the variable declared in the regular-file case; a switch body is a single
			// scope, so it is visible here and is assigned before use.
			destinationMD = (MacOSXHFSFileMetaData)destination.getMetaData();
			destinationMD.setFromMetaData(sourceMD);
			destination.setMetaData(destinationMD);
			break;
		default:
			break;
		}
	}
	
	public void encryptFile(ClientFile source, ClientFile destination, PublicKey publicKey, Key fileKey, boolean compress, boolean copyMetaData, PauserControlleeIF pauser, FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		// Only an HFS source and an HFS destination are accepted; any other pairing throws
		// IllegalArgumentException before any I/O.
		if (source instanceof MacOSXHFSClientFile && destination instanceof MacOSXHFSClientFile)
		{
			encryptHFSFileToHFSFile((MacOSXHFSClientFile)source, (MacOSXHFSClientFile)destination, publicKey, fileKey, compress, copyMetaData, pauser, progress);
		}
		else
		{
			throw new IllegalArgumentException("Encryption only supported to/from HFS volumes in this release");
		}
	}
	
	public void encryptHFSFileToHFSFile(MacOSXHFSClientFile source, MacOSXHFSClientFile destination, PublicKey publicKey, Key fileKey, boolean compress, boolean copyMetaData, PauserControlleeIF pauser, FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		pauser.checkPauseAndAbort();
		MacOSXHFSFileMetaData sourceMD = (MacOSXHFSFileMetaData)source.getMetaData();

		// Only regular files can be encrypted; every other type, including symbolic links, throws.
		switch(sourceMD.getFileType())
		{
		case MacOSXFileMetaData.kRegularFileType:
			pauser.checkPauseAndAbort();
			
			{
				// The destination name must end ".enc". This is checked before the container is
				// built or anything is written.
				if (!destination.getName().endsWith(".enc"))
				{
					throw new IllegalArgumentException("Encrypted file names should end with .enc");
				}
				AppleSingleFormat innerAS = new AppleSingleFormat(destination);
				byte [] fileNameBytes = source.getName().getBytes();
				DataSource fileNameSource = new ByteArrayDataSource(fileNameBytes);
				// AppleSingle entries: 3 = real name, 1 = data fork, 2 = resource fork
				innerAS.createEntry(3, fileNameBytes.length, fileNameSource);
				sourceMD.outputToAppleSingleFormat(innerAS);
				DataSource data = new FileDataSource(source);
				innerAS.createEntry(AppleSingleFormat.kDataForkEntry, (int)sourceMD.getDataLength(), data);
				DataSource resource = new ResourceForkDataSource(source);
				innerAS.createEntry(AppleSingleFormat.kResourceForkEntry, (int)sourceMD.getResourceLength(), resource);
				// The AppleSingle container is written into the stream returned by
				// EncryptedFileFormat, keyed with the public key and the file key. When compress
				// is set, gzip wraps that stream, so data is compressed before it is encrypted.
				// Closing the outermost stream closes the whole chain.
				EncryptedFileFormat encryptedFormatter = new EncryptedFileFormat(destination);
				encryptedFormatter.setEncryptionKeys(publicKey, fileKey);
				OutputStream destStream = encryptedFormatter.getOutputStream();
				if (compress)
					destStream = new GZIPOutputStream(destStream);
				try
				{
					innerAS.writeEntries(destStream, pauser, progress);
				} finally
				{
					destStream.close();
				}
				// The source metadata is applied unchanged; unlike compressed copies, the type and
				// creator are not replaced.
				destination.setMetaData(sourceMD);
			}

			break;
		default:
			throw new IllegalArgumentException("Use regular file copy for non-encrypted files");
		}
	}
	
	public void decryptFile(ClientFile source, boolean decompress, PrivateKey unlockKey, ClientFile destination, boolean copyMetaData, PauserControlleeIF pauser, FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		// Like encryptFile, this accepts only HFS-to-HFS pairs and otherwise throws
		// IllegalArgumentException.
		if (source instanceof MacOSXHFSClientFile && destination instanceof MacOSXHFSClientFile)
		{
			decryptHFSFileToHFSFile((MacOSXHFSClientFile)source, decompress, unlockKey, (MacOSXHFSClientFile)destination, copyMetaData, pauser, progress);
		}
		else
		{
			throw new IllegalArgumentException("Encryption only supported to/from HFS volumes in this release");
		}
	}

	public void decryptHFSFileToHFSFile(MacOSXHFSClientFile source, boolean decompress, PrivateKey unlockKey, MacOSXHFSClientFile destination, boolean copyMetaData, PauserControlleeIF pauser, FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		// The ".enc" suffix is checked before the pause check and before the source metadata is
		// read.
		if (!source.getName().endsWith(".enc"))
		{
			throw new IllegalArgumentException("Encrypted file source names should end with .enc");
		}
		pauser.checkPauseAndAbort();
		MacOSXHFSFileMetaData sourceMD = (MacOSXHFSFileMetaData)source.getMetaData();

		switch(sourceMD.getFileType())
		{
		case MacOSXFileMetaData.kRegularFileType:
			EncryptedFileFormat encryptedFormatter = new EncryptedFileFormat(source);
			
			// This reverses encryptHFSFileToHFSFile. The private key unlocks the decrypting
			// stream, which is buffered and, if requested, gunzipped before it is parsed as
			// AppleSingle.
			InputStream sourceStream = encryptedFormatter.getInputStream(unlockKey);
			InputStream bufferedSourceStream = new BufferedInputStream(sourceStream);
			try
			{
				if (decompress)
				{
					// decompress has to match the compress flag used at encryption time; otherwise
					// the stream handed to AppleSingleFormat will not be the container that was
					// written.
					bufferedSourceStream = new GZIPInputStream(bufferedSourceStream);
				}

				AppleSingleFormat appleSingleFormat = new AppleSingleFormat(bufferedSourceStream);
				OutputStream destStream = new FileOutputStream(destination);
				ResourceForkOutputStream rsrcDestStream = new ResourceForkOutputStream(destination);
				
				try
				{
					appleSingleFormat.streamData(destStream, rsrcDestStream, pauser, progress);
				} finally
				{
					destStream.close();
					rsrcDestStream.close();
				}

				// Metadata is applied only when copyMetaData is set. The source's metadata is read
				// again and overlaid with the values stored in the container, so the destination
				// gets the metadata of the original file rather than that of the ".enc" file.
				if (copyMetaData)
				{
					sourceMD = (MacOSXHFSFileMetaData)source.getMetaData();

					sourceMD.setFromAppleSingleFormat(appleSingleFormat);
					destination.setMetaData(sourceMD);
				}
			} finally
			{
				// Closing the outermost stream (gzip or buffer) also closes the decrypting stream
				// beneath it.
				bufferedSourceStream.close();
			}
			break;
		default:
			throw new IllegalArgumentException("Use regular file copy for non-encrypted files");
		}
	}
}
