/*
 * Copies backup files on Windows in several ways: a plain copy, compression into or out of a
 * one-entry zip archive, encryption with optional gzip, and decryption, and it also recreates
 * links. Each public method follows the same path: a pause check and a start callback, a lookup of
 * whether the source and destination volumes are remote, then either the regular-file branch or
 * the link branch, and finally the finish callback. When either side is remote, each stream open
 * and each copy runs inside a block synchronized on WindowsSecurityManager.Sync. That block calls
 * RevertToSelf, SetSecurityTokens and runAsUser(backupSetUser), and it ends with RevertToSelf.
 * Encrypted output starts with an 8-byte length written by toByteArray, and
 * decryptCopyForkViaStream reads it back with arrayToLong to trim the restored data.
 */
package com.qualatia.util.windows;

import com.qualatia.util.ClientFile;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.EncryptedFileFormat;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FileCopyProgressIndicatorIF;
import com.qualatia.util.FilePackage;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.DestinationFullException;
import com.qualatia.util.exceptions.ForkNotFoundException;
import com.qualatia.util.exceptions.InsufficientSecurityRights;
import com.qualatia.util.formats.splitfile.SplitFileDescriptor;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.windows.errors.JunctionErrorException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Windows implementation of FileCopy. It keeps no per-copy state in fields, so each call works
 * only on its own locals and on the shared security manager reached through SystemInfo.
 */
public class WindowsFileCopy extends FileCopy
{
    private static final int kMaxEncryptedBufferSize = 65536;

    public WindowsFileCopy()
    {
        super();
    }

    /**
     * Copies a package's data stream to destination as-is, zipped or unzipped, or recreates a link
     * there. The package, its metadata and the destination are cast to their Windows types, so
     * passing other implementations fails with ClassCastException before any pause check or
     * progress callback.
     */
    @Override
	public void copyFile(User backupSetUser, FilePackage filePackage, boolean decompressSource,
			ClientFile destination, boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException 
	{
		boolean isDestRemote = false;
		boolean isSourceRemote = false;
		// Both streams stay null until opened and are set back to null after an explicit close, so
		// the finally block's closeQuietly touches only what is still open.
		InputStream sourceStream = null;
		OutputStream destStream = null;
        WindowsFileMetaData sourceMD = (WindowsFileMetaData)filePackage.getMetaData();
        WindowsClientFile dest = (WindowsClientFile)destination;
        WindowsFilePackage pack  = (WindowsFilePackage) filePackage;
        if (pauser != null)
        	pauser.checkPauseAndAbort();
        if (progress != null)
        	progress.startingDataCopy();
		// Remoteness of either side is what decides whether the work below runs under the backup
		// user's identity or under the process's own.
		isDestRemote = destination.getVolume().isRemote();
		// The source volume is looked up from the package path and must be a WindowsVolume.
		WindowsVolume srcVolume = (WindowsVolume) SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(pack.getFilePath());
		isSourceRemote = srcVolume.isRemote();
        
		// Types that match neither case of the switch below do no copying and reach only the final
		// dataCopyFinished call.
		int copyType = sourceMD.getFileType();
		// A link (type 5) with no earlier hard link to point at is copied as a regular file (type 1)
		if ( (copyType == ClientFileMetaData.kSymbolicLinkType) && (dest.IsFirstHardLink(sourceMD,dest).isEmpty()))
		{
			copyType = ClientFileMetaData.kRegularFileType;
		}
		switch (copyType)
		{
		case ClientFileMetaData.kRegularFileType:
			if (pauser != null)
				pauser.checkPauseAndAbort();
			
			// Security tokens are set before any file in this branch is opened, on both the local
			// and the remote paths.
			SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
	        try
	        {
	        	// Compression takes precedence: with compressDestination and decompressSource both
	        	// true, only copyAndCompressFileZip64 runs, and the source is not unzipped.
	        	if (compressDestination)
	        	{
		            // When both sides are local, the zip work runs without taking the
		            // impersonation lock.
		            if (! isDestRemote && ! isSourceRemote)        
		            {    	            	
		            	copyAndCompressFileZip64(pack, destination, progress, pauser);
		            }
		            else
		            {
		                // The lock serializes the change of the thread's identity. The sequence is
		                // RevertToSelf, then SetSecurityTokens, then runAsUser, then the work,
		                // then RevertToSelf. If the work throws, the closing RevertToSelf here is
		                // skipped, and the catch blocks below perform it for AbortedException and
		                // IOException.
		                synchronized(WindowsSecurityManager.Sync)
		                {
		                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
						        		
		                    SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
		                    SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
		                    copyAndCompressFileZip64(pack, destination, progress, pauser);
		                    
		                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		                }        	            	
		            }
	        		
	        	}
	        	else if (decompressSource)
	        	{
		            if (! isSourceRemote && ! isDestRemote)        
		            {    	            	
		            	decompressAndCopyFileZip64(pack, destination, progress, pauser);
		            }
		            else
		            {
		                synchronized(WindowsSecurityManager.Sync)
		                {
		                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		                    
		                    SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
		                    SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
		                    decompressAndCopyFileZip64(pack, destination, progress, pauser);
		                    
		                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		                }        	            	
		            }
	        	}
	        	else
	        	{
	        		// In the plain-copy path, the source open, the destination open and the copy
	        		// each take the lock and impersonate separately, and only on the sides that
	        		// need it.
	        		if (isSourceRemote)        
		            {    	            	
		            	synchronized(WindowsSecurityManager.Sync)
		                {
		                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		                    
		                    SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
		                    SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
		                
		                    // The source is opened as the backup user, and the thread reverts as
		                    // soon as the stream exists.
		                    sourceStream = pack.getDataDescriptorForDataFork().getInputStream();
		                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
		                }        	            	
		            }
		            else
		            {
		            	sourceStream = pack.getDataDescriptorForDataFork().getInputStream();
		            }
	                // The destination is impersonated only when it is remote. The open at the
	                // other branch runs under the current identity.
	                if (isDestRemote)        
	                {    	 
	                    synchronized(WindowsSecurityManager.Sync)
	                    {
	                        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	                                       
	                        SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
	                        SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
		        		
	                        destStream = new FileOutputStream(dest);
	                        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	                    }        	            	
	                }
	                else
	                {
	                	
	                	destStream = new FileOutputStream(dest);
	                }
	                // With both sides local, the copy and the closes run outside the lock.
	                if (! isSourceRemote && ! isDestRemote)
	                {
	                	copyFork(sourceStream, destStream, pauser, progress);
	                	// Closing explicitly here means that errors from close or flush surface as
	                	// IOException and go through the catch below, instead of being swallowed
	                	// by closeQuietly.
	                	if (sourceStream != null)
	                	{
	                		sourceStream.close();
	                		sourceStream = null;
	                	}
	                	if (destStream != null)
	                	{
	                		destStream.flush();
	                		destStream.close();
	                		destStream = null;
	                	}
	                }
	                else
	                {
	                	// If either side is remote, the whole copy runs as the backup user. Both
	                	// streams are closed before the thread reverts.
	                	synchronized(WindowsSecurityManager.Sync)
	                	{
	                		SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	                		
	                		SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
	                		SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
	                		
	                		copyFork(sourceStream, destStream, pauser, progress);
		                	if (sourceStream != null)
		                	{
		                		sourceStream.close();
		                		sourceStream = null;
		                	}
		                	if (destStream != null)
		                	{
		                		destStream.flush();
		                		destStream.close();
		                		destStream = null;
		                	}
	                		
	                		SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	                		
	                	}
	                }
	        		
	        		
	        	}
		        // Metadata is applied only after both streams are closed, and only if the
		        // destination is visible to the backup user.
		        if (copyMetaData && dest.exists(backupSetUser))
		        {
		        	dest.setMetaData(backupSetUser, sourceMD);
		        }
	        }
	        catch (AbortedException e)
	        {
			    // An abort can escape from inside an impersonated block, so the thread is reverted
			    // before the exception is rethrown. This happens whenever either side is remote.
			    if (isDestRemote || isSourceRemote)
			        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			    throw e;
	        }
	        catch (IOException e)
	        {
			    if (isDestRemote || isSourceRemote)
			        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	        	// A missing data fork closes both handles without flushing and is reported as a
	        	// rights problem on the source path.
	        	if (e instanceof ForkNotFoundException)
	        	{
	        		// The data fork could not be read; recover by closing file handles
	        		if (sourceStream != null)
	        		{
	        			sourceStream.close();
	        			sourceStream = null;
	        		}
	        		if (destStream != null)
	        		{
	        			destStream.close();
	        			destStream = null;
	        		}
	        		// Best we can do is toss an exception
	        		throw new InsufficientSecurityRights(pack.getSourceFile().getPath());
	        	}
	        	// The error is classified by its message prefix. A message such as "No space left
	        	// on device" becomes DestinationFullException. Any other message, and a null
	        	// message, becomes an AbortedException that carries the message text.
	        	if (e.getMessage() != null && e.getMessage().startsWith("No space"))	// Hit an out of space exception
	        	{
	        		throw new DestinationFullException("Out of space copying file "+destination.getName()+" to "+destination.getAbsolutePath());
	        	}
	        	else
	        	{
	        		throw new AbortedException(e.getMessage());
	        	}
	        }
	        finally
	        {
	        	// After a successful copy both streams are already null here, so these calls do
	        	// nothing. They close streams left open only on the error paths.
	        	closeQuietly(sourceStream);
	        	closeQuietly(destStream);
	        }
	        // A final pause check lets an abort requested during the copy stop the caller before
	        // progress is marked finished.
	        if (pauser != null)
	        	pauser.checkPauseAndAbort();
			
			break;
		// Recreates the link at the destination. Anything already there is deleted first, so the
		// link can be made in its place.
		case ClientFileMetaData.kSymbolicLinkType:
		{
			SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
			if(dest.exists(backupSetUser))
			{
				dest.delete(backupSetUser);
			}
			String symLinkTarget = "";
			// The source path is checked as a java.io.File, and isFile is true only for an
			// existing normal file.
			File src = new File(filePackage.getFilePath().getPath());
			
			// For a hard link to a regular file, the target is the path that IsFirstHardLink
			// returns. Every other link uses the target recorded in the metadata.
			if ( sourceMD.isSymLinkHard() && (src.isFile()) )
			{
				symLinkTarget = dest.IsFirstHardLink(sourceMD, dest);
			}
			else
				symLinkTarget =sourceMD.getSymlinkTarget();
			
			// A null or empty target fails here. By this point any existing destination has
			// already been deleted.
			if(symLinkTarget == null || symLinkTarget.isEmpty())
			{
				throw new JunctionErrorException("Junction Target is not valid:"+destination.getName()+" to "+sourceMD.getSymlinkTarget());
			}
			// mkSymlink is told whether the source is a directory and whether the link is hard. A
			// false return from it is turned into a JunctionErrorException.
			if(!dest.mkSymlink(symLinkTarget,sourceMD.isDirectory(), sourceMD.isSymLinkHard(), true))
			{
				throw new JunctionErrorException("Canot Create Junction:"+destination.getName()+" to "+sourceMD.getSymlinkTarget());
			}
	    	if (copyMetaData && dest.exists(backupSetUser))
	    		dest.setMetaData(backupSetUser, sourceMD);
			
			break;
		}
		}
		// Reached on every path that does not throw, including file types that matched no case.
		if (progress != null)
			progress.dataCopyFinished();
	}



    /**
     * Split-file destinations are rejected for every input before any pause check or progress
     * callback.
     */
    @Override
	public void copyFile(FilePackage sourcePackage, boolean decompressSource, SplitFileDescriptor destination,
			boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException 
	{
		throw new UnsupportedOperationException("Split files not supported");
	}

	/**
	 * Encrypts a client file into destination, or recreates it as a link. Unlike the package
	 * overload, the source is opened directly as a file, and its volume is found from its absolute
	 * path.
	 */
	@Override
	public void encryptFile(User backupSetUser, ClientFile source, ClientFile destination, PublicKey publicKey, Key fileKey, boolean compress, boolean copyMetaData,
            PauserControlleeIF pauser,
            FileCopyProgressIndicatorIF progress) throws IOException, AbortedException 
    {
		boolean isDestRemote = false;
		boolean isSourceRemote = false;
		InputStream sourceStream = null;
		OutputStream destStream = null;
        WindowsFileMetaData sourceMD = ((WindowsClientFile)source).getMetaData();
        WindowsClientFile src = (WindowsClientFile) source;
        WindowsClientFile dest = (WindowsClientFile)destination;
        
        if (pauser != null)
        	pauser.checkPauseAndAbort();
        if (progress != null)
        	progress.startingDataCopy();
		isDestRemote = destination.getVolume().isRemote();
		WindowsVolume srcVolume = (WindowsVolume) SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(src.getAbsolutePath());
		isSourceRemote = srcVolume.isRemote();
        
		int copyType = sourceMD.getFileType();
		// A link (type 5) with no earlier hard link to point at is copied as a regular file (type 1)
		if ( (copyType == ClientFileMetaData.kSymbolicLinkType) && (dest.IsFirstHardLink(sourceMD,dest).isEmpty()))
		{
			copyType = ClientFileMetaData.kRegularFileType;
		}
		
		switch (copyType)
		{
		case ClientFileMetaData.kRegularFileType:
			if (pauser != null)
				pauser.checkPauseAndAbort();
			
			SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
	        // encryptStream is the outermost writer. Data passes through the optional gzip layer
	        // first, then the EncryptedFileFormat stream, then destStream, so compression happens
	        // before encryption.
	        OutputStream encryptStream = null;
	        try
	        {
	            // The destination name is checked before any stream opens: "a.dat.enc" passes and
	            // "a.dat" does not. IllegalArgumentException is unchecked, so neither catch block
	            // below handles it.
	            if (!destination.getName().endsWith(".enc"))
	            	throw new IllegalArgumentException("Encrypted file names should end with .enc");
	            if (isSourceRemote)        
	            {    	            	
	            	synchronized(WindowsSecurityManager.Sync)
	                {
	                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	                    
	                    SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
	                    SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
	                	// The source is read as the backup user only when its volume is remote.
	                	sourceStream = new FileInputStream(source);   
	                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	                }        	            	
	            }
	            else
	            {
	            	sourceStream = new FileInputStream(source);
	            }
                if (isDestRemote)        
                {    	 
                    synchronized(WindowsSecurityManager.Sync)
                    {
                        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                                       
                        SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                        SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
	        		
                        destStream = new FileOutputStream(dest);
                        // The formatter receives the public key and the file key and wraps
                        // destStream. All of this setup happens under the backup user's identity,
                        // because the destination is remote.
                        EncryptedFileFormat encryptedFormatter = new EncryptedFileFormat();
            			encryptedFormatter.setEncryptionKeys(publicKey, fileKey);
            			encryptStream = encryptedFormatter.getOutputStream(destStream);
            			
            			if (compress)
            			{
            				encryptStream = new GZIPOutputStream(encryptStream);
            			}
            			// An 8-byte big-endian length goes in ahead of the data, inside the
            			// compression and encryption layers. For a 1000-byte file this is 00 00 00
            			// 00 00 00 03 E8. decryptCopyForkViaStream uses this value to know where
            			// the real data ends.
            			encryptStream.write(toByteArray(sourceMD.getDataLength()));
                        
                        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                    }        	            	
                }
                else
                {
                	
                	destStream = new FileOutputStream(dest);
                	EncryptedFileFormat encryptedFormatter = new EncryptedFileFormat();
        			encryptedFormatter.setEncryptionKeys(publicKey, fileKey);
        			encryptStream = encryptedFormatter.getOutputStream(destStream);
        			
        			if (compress)
        			{
        				encryptStream = new GZIPOutputStream(encryptStream);
        			}
        			// The local destination path builds the same layering and writes the same
        			// length prefix, without impersonation.
        			encryptStream.write(toByteArray(sourceMD.getDataLength()));
                
                }
                if (! isSourceRemote && ! isDestRemote)
                {
                	copyFork(sourceStream, encryptStream, pauser, progress);
                	// The outer writer is closed first, so the data held by the gzip and
                	// encryption layers reaches destStream before destStream itself is flushed and
                	// closed.
                	if (encryptStream != null)
                	{
                		encryptStream.flush();
                		encryptStream.close();
                		encryptStream = null;
                	}
                	if (sourceStream != null)
                	{
                		sourceStream.close();
                		sourceStream = null;
                	}
                	if (destStream != null)
                	{
                		destStream.flush();
                		destStream.close();
                		destStream = null;
                	}
                }
                else
                {
                	// If either side is remote, the copy and all three closes run as the backup
                	// user inside the lock.
                	synchronized(WindowsSecurityManager.Sync)
                	{
                		SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                		
                		SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                		SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
                		
                		copyFork(sourceStream, encryptStream, pauser, progress);
	                	if (encryptStream != null)
	                	{
	                		encryptStream.flush();
	                		encryptStream.close();
	                		encryptStream = null;
	                	}
	                	if (sourceStream != null)
	                	{
	                		sourceStream.close();
	                		sourceStream = null;
	                	}
	                	if (destStream != null)
	                	{
	                		destStream.flush();
	                		destStream.close();
	                		destStream = null;
	                	}
                		
                		SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                		
                	}
                }
	            
		        // Metadata is copied from the source file onto the encrypted destination only
		        // after all three streams are closed.
		        if (copyMetaData && dest.exists(backupSetUser))
		        {
		        	dest.setMetaData(backupSetUser, sourceMD);
		        }
	        }
	        catch (AbortedException e)
	        {
			    if (isDestRemote || isSourceRemote)
			        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			    throw e;
	        }
	        catch (IOException e)
	        {
			    if (isDestRemote || isSourceRemote)
			        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	        	// This uses the same message-prefix classification as copyFile, but the
	        	// out-of-space message names the source path instead of the destination name.
	        	if (e.getMessage() != null && e.getMessage().startsWith("No space"))	// Hit an out of space exception
	        	{
	        		throw new DestinationFullException("Out of space copying file "+source.getAbsolutePath()+" to "+destination.getAbsolutePath());
	        	}
	        	else
	        	{
	        		throw new AbortedException(e.getMessage());
	        	}
	        }
	        finally
	        {
	        	// The streams are closed from the outermost writer inward. Any stream that was
	        	// already closed above is null and is skipped.
	        	closeQuietly(encryptStream);
	        	closeQuietly(sourceStream);
	        	closeQuietly(destStream);
	        }
	        if (pauser != null)
	        	pauser.checkPauseAndAbort();

			break;
		// The link branch matches the other overloads, except that the hard-link check uses the
		// source client file itself.
		case ClientFileMetaData.kSymbolicLinkType:
		{
			SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
			if(dest.exists(backupSetUser))
			{
				dest.delete(backupSetUser);
			}
			String symLinkTarget = "";
			if ( sourceMD.isSymLinkHard() && (src.isFile()))
			{
				symLinkTarget = dest.IsFirstHardLink(sourceMD, dest);
			}
			else
				symLinkTarget = sourceMD.getSymlinkTarget();
			
			if(symLinkTarget == null || symLinkTarget.isEmpty())
			{
				throw new JunctionErrorException("Junction Target is not valid:"+destination.getName()+" to "+sourceMD.getSymlinkTarget());
			}
			if(!dest.mkSymlink(symLinkTarget,sourceMD.isDirectory(), sourceMD.isSymLinkHard(), true))
			{
				throw new JunctionErrorException("Canot Create Junction:"+destination.getName()+" to "+sourceMD.getSymlinkTarget());
			}
	    	if (copyMetaData && dest.exists(backupSetUser))
	    		dest.setMetaData(backupSetUser, sourceMD);
			
			break;
		}
		}
		if (progress != null)
			progress.dataCopyFinished();
	}

    /**
     * Encrypts a package's data stream into destination, or recreates it as a link. The stream
     * layering and the length prefix are the same as in the ClientFile overload, and only the
     * source differs: it is the package's data fork.
     */
    @Override
	public void encryptFile(User backupSetUser, String fileName, FilePackage filePackage, ClientFile destination,
			PublicKey publicKey, Key fileKey, boolean compressDestination, boolean copyMetaData,
			PauserControlleeIF pauser, FileCopyProgressIndicatorIF progress) throws IOException, AbortedException 
	{
		boolean isDestRemote = false;
		boolean isSourceRemote = false;
		InputStream sourceStream = null;
		OutputStream destStream = null;
        WindowsFileMetaData sourceMD = (WindowsFileMetaData)filePackage.getMetaData();
        WindowsClientFile dest = (WindowsClientFile)destination;
        WindowsFilePackage pack  = (WindowsFilePackage) filePackage;
        if (pauser != null)
        	pauser.checkPauseAndAbort();
        if (progress != null)
        	progress.startingDataCopy();
		isDestRemote = destination.getVolume().isRemote();
		WindowsVolume srcVolume = (WindowsVolume) SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(pack.getFilePath());
		isSourceRemote = srcVolume.isRemote();
        
		int copyType = sourceMD.getFileType();
		// A link (type 5) with no earlier hard link to point at is copied as a regular file (type 1)
		if ( (copyType == ClientFileMetaData.kSymbolicLinkType) && (dest.IsFirstHardLink(sourceMD,dest).isEmpty()))
		{
			copyType = ClientFileMetaData.kRegularFileType;
		}
		switch (copyType)
		{
		case ClientFileMetaData.kRegularFileType:
			if (pauser != null)
				pauser.checkPauseAndAbort();
			
			SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
	        // As in the other overload, the optional gzip layer is stacked on the encryption
	        // stream, so the data is compressed and then encrypted.
	        OutputStream encryptStream = null;
	        try
	        {
	            // The ".enc" name check runs before the source is opened, so a bad name leaves no
	            // stream to close.
	            if (!destination.getName().endsWith(".enc"))
	            	throw new IllegalArgumentException("Encrypted file names should end with .enc");
	            if (isSourceRemote)        
	            {    	            	
	            	synchronized(WindowsSecurityManager.Sync)
	                {
	                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	                    
	                    SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
	                    SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
	                
	                    // The data fork stream is opened as the backup user when the source volume
	                    // is remote.
	                    sourceStream = pack.getDataDescriptorForDataFork().getInputStream();   
	                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	                }        	            	
	            }
	            else
	            {
	            	sourceStream = pack.getDataDescriptorForDataFork().getInputStream();
	            }
                if (isDestRemote)        
                {    	 
                    synchronized(WindowsSecurityManager.Sync)
                    {
                        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                                       
                        SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                        SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
	        		
                        destStream = new FileOutputStream(dest);
                        EncryptedFileFormat encryptedFormatter = new EncryptedFileFormat();
            			encryptedFormatter.setEncryptionKeys(publicKey, fileKey);
            			encryptStream = encryptedFormatter.getOutputStream(destStream);    

            			if (compressDestination)
            			{
            				encryptStream = new GZIPOutputStream(encryptStream);
            			}
            			// The length prefix comes from the package metadata, and it is written
            			// before any file data.
            			encryptStream.write(toByteArray(sourceMD.getDataLength()));
                        
                        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                    }        	            	
                }
                else
                {
                	
                	destStream = new FileOutputStream(dest);
                	EncryptedFileFormat encryptedFormatter = new EncryptedFileFormat();
        			encryptedFormatter.setEncryptionKeys(publicKey, fileKey);
        			encryptStream = encryptedFormatter.getOutputStream(destStream);
        			
        			if (compressDestination)
        			{
        				encryptStream = new GZIPOutputStream(encryptStream);
        			}
        			// The local destination writes the same 8-byte prefix, and the payload follows
        			// it in copyFork.
        			encryptStream.write(toByteArray(sourceMD.getDataLength()));
                }
                if (! isSourceRemote && ! isDestRemote)
                {
                	// The outer writer is closed before destStream, which is closed here without
                	// its own flush, and before the source.
                	copyFork(sourceStream, encryptStream, pauser, progress);
                	if (encryptStream != null)
                	{
                		encryptStream.flush();
                		encryptStream.close();
                		encryptStream = null;
                	}
                	if (destStream != null)
                	{
                		destStream.close();
                		destStream = null;
                	}
                	if (sourceStream != null)
                	{
                		sourceStream.close();
                		sourceStream = null;
                	}
                }
                else
                {
                	synchronized(WindowsSecurityManager.Sync)
                	{
                		SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                		
                		SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                		SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
                		
                		copyFork(sourceStream, encryptStream, pauser, progress);
	                	if (encryptStream != null)
	                	{
	                		encryptStream.flush();
	                		encryptStream.close();
	                		encryptStream = null;
	                	}
	                	if (destStream != null)
	                	{
	                		destStream.close();
	                		destStream = null;
	                	}
	                	if (sourceStream != null)
	                	{
	                		sourceStream.close();
	                		sourceStream = null;
	                	}
                		
                		SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                		
                	}
                }
	            
		        // Metadata from the package is applied to the destination after the streams are
		        // closed.
		        if (copyMetaData && dest.exists(backupSetUser))
		        {
		        	dest.setMetaData(backupSetUser, sourceMD);
		        }
	        }
	        catch (AbortedException e)
	        {
			    if (isDestRemote || isSourceRemote)
			        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			    throw e;
	        }
	        catch (IOException e)
	        {
			    if (isDestRemote || isSourceRemote)
			        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	        	// A message starting with "No space" becomes DestinationFullException, and every
	        	// other IOException becomes AbortedException.
	        	if (e.getMessage() != null && e.getMessage().startsWith("No space"))	// Hit an out of space exception
	        	{
	        		throw new DestinationFullException("Out of space copying file "+destination.getName()+" to "+destination.getAbsolutePath());
	        	}
	        	else
	        	{
	        		throw new AbortedException(e.getMessage());
	        	}
	        }
	        finally
	        {
	        	closeQuietly(encryptStream);
	        	closeQuietly(sourceStream);
	        	closeQuietly(destStream);
	        }
	        if (pauser != null)
	        	pauser.checkPauseAndAbort();

			break;
		// Rebuilds the link the same way copyFile does. The hard-link case depends on the package
		// path being a normal file.
		case ClientFileMetaData.kSymbolicLinkType:
		{
			SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
			if(dest.exists(backupSetUser))
			{
				dest.delete(backupSetUser);
			}
			String symLinkTarget = "";
			File src = new File(filePackage.getFilePath().getPath());
			
			if ( sourceMD.isSymLinkHard() && (src.isFile()) )
			{
				symLinkTarget = dest.IsFirstHardLink(sourceMD, dest);
			}
			else
				symLinkTarget =sourceMD.getSymlinkTarget();
			
			if(symLinkTarget == null || symLinkTarget.isEmpty())
			{
				throw new JunctionErrorException("Junction Target is not valid:"+destination.getName()+" to "+sourceMD.getSymlinkTarget());
			}
			if(!dest.mkSymlink(symLinkTarget,sourceMD.isDirectory(), sourceMD.isSymLinkHard(), true))
			{
				throw new JunctionErrorException("Canot Create Junction:"+destination.getName()+" to "+sourceMD.getSymlinkTarget());
			}
	    	if (copyMetaData && dest.exists(backupSetUser))
	    		dest.setMetaData(backupSetUser, sourceMD);
			
			break;
		}
		}
		if (progress != null)
			progress.dataCopyFinished();
	}

	/**
	 * Restores a package written by encryptFile: it decrypts, optionally unzips and writes the
	 * plain data to destination, or recreates a link.
	 */
	@Override
	public void decryptFile(User backupSetUser, FilePackage filePackage, boolean decompressSource,
            PrivateKey unlockKey,
            ClientFile destination, boolean copyMetaData, PauserControlleeIF pauser,
            FileCopyProgressIndicatorIF progress) throws IOException, AbortedException 
    {
		boolean isDestRemote = false;
		boolean isSourceRemote = false;
		InputStream sourceStream = null;
		OutputStream destStream = null;
        WindowsFileMetaData sourceMD = (WindowsFileMetaData)filePackage.getMetaData();
        WindowsClientFile dest = (WindowsClientFile)destination;
        WindowsFilePackage pack  = (WindowsFilePackage) filePackage;
        if (pauser != null)
        	pauser.checkPauseAndAbort();
        if (progress != null)
        	progress.startingDataCopy();
		isDestRemote = destination.getVolume().isRemote();
		WindowsVolume srcVolume = (WindowsVolume) SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(pack.getFilePath());
		isSourceRemote = srcVolume.isRemote();
        
		int copyType = sourceMD.getFileType();
		// A link (type 5) with no earlier hard link to point at is copied as a regular file (type 1)
		if ( (copyType == ClientFileMetaData.kSymbolicLinkType) && (dest.IsFirstHardLink(sourceMD,dest).isEmpty()))
		{
			copyType = ClientFileMetaData.kRegularFileType;
		}
		switch (copyType)
		{
		case ClientFileMetaData.kRegularFileType:
			if (pauser != null)
				pauser.checkPauseAndAbort();
			
			SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
	        try
	        {
	        	
	            if (isSourceRemote)        
	            {    	  
	            	synchronized(WindowsSecurityManager.Sync)
	                {
	                    SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	                    
	                    SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
	                    SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
	                
			        	// The read side mirrors the write side. The decrypting stream is wrapped
			        	// in a BufferedInputStream and then, if the source was compressed, in a
			        	// GZIPInputStream, so the unzipping happens after decryption.
			        	EncryptedFileFormat encryptedFormatter = new EncryptedFileFormat(pack);
			        	sourceStream = new BufferedInputStream(encryptedFormatter.getInputStream(unlockKey));
		            	if (decompressSource)
			        	{
			        		sourceStream = new GZIPInputStream(sourceStream);
			        	}
			        	SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	                }    
	            	
	            	
	            	      	            	
	            }
	            else
	            {
		        	// Without impersonation, the local source gets the same read layering. Either
		        	// way, the stream handed to copyFork is a BufferedInputStream or a
		        	// GZIPInputStream, which are the two types that copyForkViaStream sends to the
		        	// length-aware reader.
		        	EncryptedFileFormat encryptedFormatter = new EncryptedFileFormat(pack);
		        	sourceStream = new BufferedInputStream(encryptedFormatter.getInputStream(unlockKey));
		        	if (decompressSource)
		        	{
		        		sourceStream = new GZIPInputStream(sourceStream);
		        	}
	            }
                if (isDestRemote)        
                {    	 
                    synchronized(WindowsSecurityManager.Sync)
                    {
                        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                                       
                        SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                        SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
	        		
                        // Only the destination open is impersonated here. The decrypting source
                        // was set up separately above.
                        destStream = new FileOutputStream(dest);
                        
                        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                    }        	            	
                }
                else
                {
                	
                	destStream = new FileOutputStream(dest);
                	
                }
                if (! isSourceRemote && ! isDestRemote)
                {
                	// The destination is flushed and closed before the source, so the write is
                	// complete even if closing the source fails.
                	copyFork(sourceStream, destStream, pauser, progress);
                	if (destStream != null)
                	{
                		destStream.flush();
                		destStream.close();
                		destStream = null;
                	}
                	if (sourceStream != null)
                	{
                		sourceStream.close();
                		sourceStream = null;
                	}
                }
                else
                {
                	// If either side is remote, the decrypting copy and both closes run as the
                	// backup user.
                	synchronized(WindowsSecurityManager.Sync)
                	{
                		SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                		
                		SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
                		SystemInfo.getSystemInfo().getSecurityManager().runAsUser(backupSetUser);
                		
                		copyFork(sourceStream, destStream, pauser, progress);
	                	if (destStream != null)
	                	{
	                		destStream.flush();
	                		destStream.close();
	                		destStream = null;
	                	}
	                	if (sourceStream != null)
	                	{
	                		sourceStream.close();
	                		sourceStream = null;
	                	}
                		
                		SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
                		
                	}
                }
	            
		        // The package's original metadata is applied to the restored file.
		        if (copyMetaData && dest.exists(backupSetUser))
		        {
		        	dest.setMetaData(backupSetUser, sourceMD);
		        }
	        }
	        catch (AbortedException e)
	        {
			    if (isDestRemote || isSourceRemote)
			        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
			    throw e;
	        }
	        catch (IOException e)
	        {
			    if (isDestRemote || isSourceRemote)
			        SystemInfo.getSystemInfo().getSecurityManager().RevertToSelf();
	        	// Errors are classified by the "No space" prefix, as in the other methods.
	        	if (e.getMessage() != null && e.getMessage().startsWith("No space"))	// Hit an out of space exception
	        	{
	        		throw new DestinationFullException("Out of space copying file "+destination.getName()+" to "+destination.getAbsolutePath());
	        	}
	        	else
	        	{
	        		throw new AbortedException(e.getMessage());
	        	}
	        }
	        finally
	        {
	        	closeQuietly(sourceStream);
	        	closeQuietly(destStream);
	        }
	        if (pauser != null)
	        	pauser.checkPauseAndAbort();

			break;
		// Links are rebuilt exactly as in copyFile, because decryption does not apply to them.
		case ClientFileMetaData.kSymbolicLinkType:
		{
			SystemInfo.getSystemInfo().getSecurityManager().SetSecurityTokens();
			if(dest.exists(backupSetUser))
			{
				dest.delete(backupSetUser);
			}
			String symLinkTarget = "";
			File src = new File(filePackage.getFilePath().getPath());
			
			if ( sourceMD.isSymLinkHard() && (src.isFile()) )
			{
				symLinkTarget = dest.IsFirstHardLink(sourceMD, dest);
			}
			else
				symLinkTarget =sourceMD.getSymlinkTarget();
			
			if(symLinkTarget == null || symLinkTarget.isEmpty())
			{
				throw new JunctionErrorException("Junction Target is not valid:"+destination.getName()+" to "+sourceMD.getSymlinkTarget());
			}
			if(!dest.mkSymlink(symLinkTarget,sourceMD.isDirectory(), sourceMD.isSymLinkHard(), true))
			{
				throw new JunctionErrorException("Canot Create Junction:"+destination.getName()+" to "+sourceMD.getSymlinkTarget());
			}
	    	if (copyMetaData && dest.exists(backupSetUser))
	    		dest.setMetaData(backupSetUser, sourceMD);
			
			break;
		}
		}
		if (progress != null)
			progress.dataCopyFinished();
	}
	
	/**
	 * Split-file sources are rejected for every input.
	 */
	@Override
	public void copyFile(SplitFileDescriptor source, boolean decompressSource, ClientFile destination,
			boolean compressDestination, boolean copyMetaData, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException {
		throw new UnsupportedOperationException("Split files not supported");
		
	}
	
	/**
	 * Decrypting from split files is rejected for every input, before the key or the destination
	 * is touched.
	 */
	@Override
	public void decryptFile(SplitFileDescriptor source, boolean decompressSource, PrivateKey unlockKey, ClientFile destination,
			boolean copyMetaData, PauserControlleeIF pauser, FileCopyProgressIndicatorIF progress)
			throws IOException, AbortedException {
		throw new UnsupportedOperationException("Split files not supported");
		
	}

	/**
	 * Long.SIZE/8 is 8, and ByteBuffer writes big-endian by default, so a value of 1 becomes 00 00
	 * 00 00 00 00 00 01. The returned array is the buffer's own backing array.
	 */
	public static byte [] toByteArray(long value)
	{
	    ByteBuffer bb = ByteBuffer.allocate(Long.SIZE/8);
	    return bb.putLong(value).array();
	}
	
	/**
	 * Copies count bytes from off into a fresh 8-byte buffer, rewinds it and reads a big-endian
	 * long. With count below 8 the missing low-order bytes stay zero: the single byte 01 reads as
	 * 0x0100000000000000. A count above 8 throws BufferOverflowException.
	 */
	public static long arrayToLong(byte bytesToConvert[], int off, int count)
	{
		ByteBuffer bb = ByteBuffer.allocate(Long.SIZE/8);
		bb.put(bytesToConvert, off, count);
		bb.position(0);
		return bb.getLong();
	}
	
	// The first 8 bytes of the stream hold the original data length; only that many bytes are written out
	public long decryptCopyForkViaStream(InputStream sourceStream, OutputStream destStream, PauserControlleeIF pauser, FileCopyProgressIndicatorIF progress)
			throws IOException, AbortedException
	{
		// The header is taken from the first read, which must deliver at least the 8 length bytes.
		// Bytes beyond the stated length are not written.
		long totalBytesCopied = 0;
		// The data is read in chunks of up to 1024 bytes.
		byte buffer[] = new byte[1024];
		int bytesRead;
		long fileLength = 0;
		
		while ((bytesRead = sourceStream.read(buffer)) >= 0)
		{
			// The pause check runs once per chunk, so an abort takes effect between reads.
			if (pauser != null)
				pauser.checkPauseAndAbort();
			int off = 0;
			// While nothing has been written yet, the 8-byte prefix is taken off the front of the
			// chunk. It is parsed into fileLength, and writing starts at offset 8.
			if(totalBytesCopied == 0)
			{
				bytesRead -= (Long.SIZE/8);			
				fileLength = arrayToLong(buffer, 0, (Long.SIZE/8));
				off +=  (Long.SIZE/8);
			}
			// Example with fileLength 3000 and full 1024-byte reads. The first chunk writes 1016
			// bytes from offset 8, and the second writes 1024, for a total of 2040. Both stay
			// under 3000 and take this branch.
			if((totalBytesCopied + bytesRead) < fileLength)
			{
				int bytesToWrite = bytesRead;
				if(fileLength < bytesRead)
					bytesToWrite =(int) fileLength;
				destStream.write(buffer, off, bytesToWrite);
				totalBytesCopied += bytesToWrite;
				if (progress != null)
					progress.updateProgress(totalBytesCopied);
				continue;
			}
			else if((totalBytesCopied + bytesRead) >= fileLength)
			{
				// The final chunk is clamped to what remains. In the example, 2040 + 1024 = 3064
				// reaches 3000, so only 960 bytes are written. Any later read computes 0 bytes, so
				// trailing data is dropped.
				bytesRead = (int)(fileLength - totalBytesCopied);
			}
			destStream.write(buffer, off, bytesRead);
			totalBytesCopied += bytesRead;
			if (progress != null)
				progress.updateProgress(totalBytesCopied);
		}
		// The returned count covers the restored data only. It excludes the 8-byte header and any
		// trailing bytes beyond the stated length.
		return totalBytesCopied;		
	}

	/**
	 * Closes a stream, ignoring a null stream and any error from the close.
	 */
	private static void closeQuietly(Closeable stream)
	{
		// A null stream means the stream was never opened or was already closed.
		if (stream == null)
			return;
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			// The original error is the one reported.
		}
	}

	/**
	 * Writes the package's data stream into destination as a zip archive holding one entry named
	 * after the source file (Zip64 when it is 4GB or larger).
	 */
	private void copyAndCompressFileZip64(WindowsFilePackage pack, ClientFile destination, FileCopyProgressIndicatorIF progress,
			PauserControlleeIF pauser) throws IOException, AbortedException
	{
		// The source and the zip writer are opened under whatever identity the caller has set.
		// copyFile wraps this call in impersonation when either side is remote.
		InputStream sourceStream = pack.getDataDescriptorForDataFork().getInputStream();
		ZipOutputStream destStream = new ZipOutputStream(new FileOutputStream(destination));
		try
		{
			// The entry is named after the source file's name, without its directory path.
			destStream.putNextEntry(new ZipEntry(pack.getSourceFile().getName()));
			copyForkViaStream(sourceStream, destStream, pauser, progress);
			// closeEntry completes the single entry before the finally block closes the archive.
			destStream.closeEntry();
		}
		finally
		{
			sourceStream.close();
			destStream.close();
		}
	}

	/**
	 * Writes the first entry of the package's zip archive into destination.
	 */
	private void decompressAndCopyFileZip64(WindowsFilePackage pack, ClientFile destination, FileCopyProgressIndicatorIF progress,
			PauserControlleeIF pauser) throws IOException, AbortedException
	{
		// ZipInputStream is neither a GZIPInputStream nor a BufferedInputStream, so the copy below
		// takes the superclass's plain copy, not the length-prefixed one.
		ZipInputStream sourceStream = new ZipInputStream(pack.getDataDescriptorForDataFork().getInputStream());
		OutputStream destStream = new FileOutputStream(destination);
		try
		{
			// getNextEntry positions the stream at the first entry, and only that entry is copied.
			// An archive with no entries raises an IOException. copyFile turns it into an
			// AbortedException, because its message does not start with "No space".
			if (sourceStream.getNextEntry() == null)
				throw new IOException("No compressed data in "+pack.getSourceFile().getPath());
			copyForkViaStream(sourceStream, destStream, pauser, progress);
		}
		finally
		{
			sourceStream.close();
			destStream.close();
		}
	}

	/**
	 * The route is chosen by the stream's runtime type. Any BufferedInputStream or
	 * GZIPInputStream, including their subclasses, is read as an 8-byte length followed by data.
	 * Every other stream goes to the superclass copy.
	 */
	@Override
	public long copyForkViaStream(InputStream sourceStream, OutputStream destStream, PauserControlleeIF pauser,
			FileCopyProgressIndicatorIF progress) throws IOException, AbortedException 
	{
		if (sourceStream instanceof GZIPInputStream || sourceStream instanceof BufferedInputStream)
		{
			return decryptCopyForkViaStream(sourceStream, destStream, pauser, progress);
		}
		else
			return super.copyForkViaStream(sourceStream, destStream, pauser, progress);
	}
}
