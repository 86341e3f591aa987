/*
 * Represents one file on an HFS volume and reads or writes its metadata through native calls.
 * getMetaData builds a MacOSXHFSFileMetaData from lstat plus, depending on file type, one or two
 * getattrlist calls, caches it in md for five seconds and marks the snapshot as having no pending
 * changes. setMetaData merges the caller's values into a fresh snapshot so that only differing
 * values are flagged, then applies them with chflags, setattrlist and chmod in an order arranged
 * around the immutable flags. exists, isFile and totalLength all go through getMetaData, and the
 * fork stream methods reach the resource fork through the /..namedfork/rsrc path.
 */
package com.qualatia.util.macos.macosx;

import com.qualatia.util.BitTwiddle;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.exceptions.ForkNotFoundException;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeSystemCalls;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Client file on an HFS file system under Mac OS X.
 */

public class MacOSXHFSClientFile extends MacOSXClientFile implements Serializable
{
	static final long serialVersionUID = -4370945723138937552L;
	/**
	 * One native helper shared by every instance of this class.
	 */
	static MacOSXNativeFileRoutines nativeFileUtil = new MacOSXNativeFileRoutines();
	/**
	 * Time of the last successful metadata read in milliseconds; 0 forces the next getMetaData
	 * call to read again.
	 */
	private long mdRetrieveTime;
	static Logger logger = Logger.getLogger(MacOSXHFSClientFile.class);	
	/**
	 * Set true after a successful read and false only when lstat reports ENOENT; other read errors
	 * leave the previous value.
	 */
	boolean exists;
	
	/**
	 * These two constructors work out mount-point status themselves; the volume constructors below
	 * take it from the caller.
	 */
	public MacOSXHFSClientFile(String base, String fileName) 
	{
		super(base, fileName);
		isMountPoint = checkMountPoint();
	}

	public MacOSXHFSClientFile(MacOSXHFSClientFile parent, String child) 
	{
		super(parent, child);
		isMountPoint = checkMountPoint();
	}
	
	public MacOSXHFSClientFile(MacOSXHFSVolume volume, String base, String pathName, boolean inIsMountPoint) 
	{ 
		super(volume, base, pathName, inIsMountPoint);
	}
	
	public MacOSXHFSClientFile(MacOSXHFSVolume volume, MacOSXHFSClientFile parent, String child, 
			boolean inIsMountPoint) 
	{
		super(volume, parent, child, inIsMountPoint);

	}
	
	protected MacOSXClientFile getResourceForkFile()
	{
		// Opens the resource fork as an ordinary file by appending /..namedfork/rsrc to this
		// file's absolute path, under the same base.
		return new MacOSXHFSClientFile(getBase().getPath(), getAbsolutePath() + "/..namedfork/rsrc");
	}
	
	/**
	 * Fork names are matched exactly: data opens this file and rsrc opens its resource fork. Any
	 * other name, like an open that fails, raises ForkNotFoundException.
	 */
	protected InputStream getForkInputStream(String forkName) throws ForkNotFoundException
	{
		if (forkName.equals("data"))
			try 
			{
				return new FileInputStream(this);
			} catch (FileNotFoundException e) 
			{
				throw new ForkNotFoundException(forkName);
			}
		if (forkName.equals("rsrc"))
		{
			try 
			{
				return new FileInputStream(getResourceForkFile());
			} catch (FileNotFoundException e) 
			{
				throw new ForkNotFoundException(forkName);
			}
		}
		throw new ForkNotFoundException(forkName);
	}
	
	/**
	 * Same name rules as getForkInputStream. FileOutputStream creates or truncates the target, so
	 * opening either fork for output empties it first.
	 */
	protected OutputStream getForkOutputStream(String forkName) throws ForkNotFoundException
	{
		if (forkName.equals("data"))
			try 
			{
				return new FileOutputStream(this);
			} catch (FileNotFoundException e) 
			{
				throw new ForkNotFoundException(forkName);
			}
		if (forkName.equals("rsrc"))
		{
			try 
			{
				return new FileOutputStream(getResourceForkFile());
			} catch (FileNotFoundException e) 
			{
				throw new ForkNotFoundException(forkName);
			}
		}
		throw new ForkNotFoundException(forkName);
	}

	public void setMetaData(ClientFileMetaData newMetaData) throws IOException
	{
		byte [] commonData;

		// Zeroing the retrieve time makes getMetaData reread the file, so change flags are
		// computed against current on-disk values rather than a cached copy.
		mdRetrieveTime = 0;
		MacOSXHFSFileMetaData oldMetaData = (MacOSXHFSFileMetaData)getMetaData();
		if (oldMetaData == null)
			throw new FileNotFoundException ("File "
					+ getAbsolutePath() + " not found when retrieving metadata");
		// The setters inside setFromMetaData flag only values that differ from the fresh snapshot,
		// which limits what getHFSCommonData writes below.
		oldMetaData.setFromMetaData((MacOSXFileMetaData)newMetaData);

		// Flags are not changed on symlinks. For other files the flags are set first, unless they make the file
		// immutable; then they are set last so that the other changes can still be made
		if (oldMetaData.getFileType() != MacOSXHFSFileMetaData.kSymbolicLinkType && (oldMetaData.getFlags() & (MacOSXFileMetaData.SF_IMMUTABLE | MacOSXFileMetaData.UF_IMMUTABLE)) == 0)
		{	
			// Applying flags that have no immutable bit first also clears any immutable flag the
			// file already had, so the later setattrlist and chmod calls can proceed. chflags runs
			// whether or not the flags changed.
			int result = nativeFileUtil.chflags(getAbsolutePath(), oldMetaData.getFlags());
			if (result != 0)
			{
				IOException error = new IOException("Could not chflags file " + getAbsolutePath()+ " to " + Integer.toString(oldMetaData.getFlags(), 16) + " metadata error = " + result);
				throw error;					
			}
		}

		// Sized by the HFS layout (92 bytes), which has room for every attribute getHFSCommonData
		// can write.
		commonData = new byte[MacOSXHFSFileMetaData.kSetCommonLen];
		int commonFlags;
		
		boolean doOwnership = true;
		// Only an effective uid of 0 may change ownership. Otherwise owner and group stay flagged
		// as changed but are left out of the buffer.
		if (MacOSXNativeSystemCalls.geteuid() != 0)
		{
			doOwnership = false;	// We don't have permission to do this!
			logger.debug("Inhibiting ownership change on " + getAbsolutePath());
		}
		
		if (oldMetaData.ownerIDChanged && doOwnership)
		{
			logger.debug("changing owner for '" + getAbsolutePath() + "' to " + oldMetaData.ownerID);
		}
		commonFlags = oldMetaData.getHFSCommonData(commonData, doOwnership);	// Ownership is only changed when running as root
		// When nothing changed, the setattrlist call is skipped entirely.
		if (commonFlags != 0)
		{
			int result = nativeFileUtil.setattrlist(getAbsolutePath(), commonData, commonFlags, 0, 0, 0, 0, 1);
			if (result != 0)
			{
				throw new IOException("Could not set file " + getAbsolutePath() + " metadata error = " + result);
			}
		}
		
		if (oldMetaData.getFileType() != MacOSXHFSFileMetaData.kSymbolicLinkType)
		{	
			// chmod is applied to every non-link with the merged mask, even when the mask is
			// unchanged or was already sent through setattrlist.
			int result = nativeFileUtil.chmod(getAbsolutePath(), oldMetaData.getAccessMask());
			if (result != 0)
			{
				throw new IOException("Could not chmod file " + getAbsolutePath()+ " to " + Integer.toString(oldMetaData.getAccessMask(), 8) + " metadata error = " + result);
			}
		}
		if (oldMetaData.getFileType() != MacOSXHFSFileMetaData.kSymbolicLinkType && (oldMetaData.getFlags() & (MacOSXFileMetaData.SF_IMMUTABLE | MacOSXFileMetaData.UF_IMMUTABLE)) != 0)
		{	
			int result = nativeFileUtil.chflags(getAbsolutePath(), oldMetaData.getFlags());
			if (result != 0)
			{
				IOException error = new IOException("Could not chflags file " + getAbsolutePath()+ " to " + Integer.toString(oldMetaData.getFlags(), 16) + " metadata error = " + result);
				throw error;					
			}
		}
	}
	
	public ClientFileMetaData getMetaData() throws IOException
	{
		// For example, a read at t = 10000 serves every call up to t = 15000, and the first call
		// after that rereads.
		if (md == null || (System.currentTimeMillis() - mdRetrieveTime) > 5000)	// Gets stale after 5 seconds
		{
			byte [] resultBuf;
			// 1024 bytes leaves room for the 144-byte common attribute block and the 20-byte file
			// data block.
			resultBuf = new byte[1024];
		
			MacOSXHFSFileMetaData metaData = new MacOSXHFSFileMetaData();
			StatStructure stats = new StatStructure();
			// lstat does not follow symbolic links, so a link is described as a link rather than
			// as its target.
			int result = nativeFileUtil.lstat(getAbsolutePath(), stats);
			if (result != 0)
			{
				IOException thrown;
				// ENOENT is the only error that marks the file as missing and yields
				// FileNotFoundException; any other code becomes a plain IOException.
				if (result == MacOSXNativeErrors.ENOENT)
				{ // File not found
					exists = false;
					thrown = new FileNotFoundException ("File "
														+ getAbsolutePath() + " not found when reading metadata");
				}
				else
				{
					thrown = new IOException ("Could not read metadata for file "+ getAbsolutePath() + " - error = " + result);
				}
				throw thrown;
			}
			metaData.setFromStatStructure(stats);
			
			if (metaData.getFileType() == MacOSXHFSFileMetaData.kSymbolicLinkType)
			{ 
				String linkTarget = null;
				// The link target comes from readlink; the common attributes are then read for the
				// link itself.
				linkTarget = nativeFileUtil.readlink(getAbsolutePath());
				metaData.setSymlinkTarget(linkTarget);
				
				result = nativeFileUtil.getattrlist(getAbsolutePath(), resultBuf, 
							MacOSXHFSFileMetaData.kRetrieveCommonDataFlags, 0, 0, 0, 0, 1);
				if (result != 0)
					throw new IOException("Got error " + result + " reading metadata for " + getAbsolutePath());
				// The first 32 bit value of the returned buffer is the number of bytes returned
				int sizeReturned = BitTwiddle.byteArrayToInt(resultBuf,0);
				try
				{
					// setCommonData throws IllegalArgumentException when the returned length word
					// is not the expected size, and this is rethrown as an IOException carrying
					// the path.
					metaData.setCommonData(resultBuf);
				}catch(IllegalArgumentException e)
				{
					throw new IOException(getAbsolutePath() + ":" + e.getMessage());
				}
			}
			else if(metaData.getFileType() == MacOSXHFSFileMetaData.kFIFOType || isMountPoint){
				// don't do anything, we can't get information from pipes
			}
			else
			{ // It's not a symbolic link, go ahead and fill in the metadata
				// Other files get the common attributes first; regular files then get a second
				// call that fetches the data and resource fork lengths into the same buffer.
				result = nativeFileUtil.getattrlist(getAbsolutePath(),
						resultBuf, MacOSXHFSFileMetaData.kRetrieveCommonDataFlags, 0, 0, 0, 0, 0);
				if (result != 0)
					throw new IOException("Got error " + result + " reading metadata for " + getAbsolutePath());
				
				int resultLen = BitTwiddle.byteArrayToInt(resultBuf,0);
				try
				{
					metaData.setCommonData(resultBuf);
				}catch(IllegalArgumentException e)
				{
					throw new IOException(getAbsolutePath() + ":" + e.getMessage());
				}	
				
				if (metaData.getFileType() == MacOSXFileMetaData.kRegularFileType)
				{
					resultLen = nativeFileUtil.getattrlist(getAbsolutePath(), resultBuf, 0, 0, 0,
							MacOSXHFSFileMetaData.kRetrieveFileDataFlags, 0, 0);
					if (resultLen != 0)
						throw new IOException("Got error " + resultLen + " reading metadata for " + getAbsolutePath());
					metaData.setFileData(resultBuf);
				}
				
				if (metaData.getFileType() == MacOSXFileMetaData.kDirectoryType)
				{
				}
			}
			// Clearing the change record means a freshly read snapshot reports no pending changes,
			// which setMetaData relies on when it merges.
			md = metaData;
			md.clearChangeRecord();
			mdRetrieveTime = System.currentTimeMillis();
			exists = true;
		}
		return (ClientFileMetaData)md.clone();
	}
	
	public boolean isFile() 
	{
		// Any read error, including a missing file, counts as not a file. Only the regular file
		// type returns true, so directories and links give false.
		try {
			getMetaData();
		} catch (IOException e) 
		{
			return false;
		}
		
		if (exists && md != null && md.getFileType() == MacOSXFileMetaData.kRegularFileType)
			return true;
		else
			return false;
	}
	
	
	public boolean exists ()
	{
		// Mount points are answered by the superclass instead of by lstat.
		if(isMountPoint)
			return super.exists();
		try 
		{
			getMetaData();
		} catch (IOException e) {
			return false;
		}
		
		return exists;
	}
	
	public long totalLength() 
	{
		try {
			// Errors and a missing snapshot give 0. Otherwise the value is whatever getFileLength
			// derives from md, and fork lengths are read only for regular files.
			getMetaData();
		} catch (IOException e) 
		{
			return 0;
		}
		
		if(md != null)
		{
			return md.getFileLength();
		}
		return 0;
	}
}
