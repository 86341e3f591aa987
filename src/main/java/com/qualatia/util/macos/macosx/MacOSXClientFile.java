/*
 * Mac OS X file that keeps HFS extras (Finder info, dates and the resource fork) in an AppleDouble
 * sidecar named "._" plus the file name, in the same directory. It uses native calls for stat,
 * chmod, chown, utimes, links and rename. Metadata is loaded lazily into md, from the sidecar when
 * one exists and from lstat alone otherwise. Writes are staged: setMetaData and
 * sendResourceForkData add entries to workingASFormat, and writeASData writes them to the sidecar
 * and then sets the times again, so it must come after them. Mount-point status is either probed
 * with lstat against the volume's device id or given by the caller.
 */
package com.qualatia.util.macos.macosx;

import com.qualatia.util.AppleSingleFormat;
import com.qualatia.util.ByteArrayDataSource;
import com.qualatia.util.ClientFileMetaData;
import com.qualatia.util.DataSource;
import com.qualatia.util.FileCopyProgressIndicator;
import com.qualatia.util.pauseabort.PauserControlleeIF;
import com.qualatia.util.Volume;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.exceptions.ForkNotFoundException;
import com.qualatia.util.macos.MacOSClientFile;
import com.qualatia.util.unix.UnixDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class MacOSXClientFile extends MacOSClientFile implements Serializable
{	
	static final long serialVersionUID = 3425451133824406774L;
	protected MacOSXFileMetaData md = null;
	/**
	 * Pending sidecar entries. It is created on demand, not serialized, and dropped after
	 * writeASData.
	 */
	transient AppleSingleFormat workingASFormat;
	File appleDoubleFile;
	/**
	 * One native routines object shared by every instance.
	 */
	static MacOSXNativeFileRoutines nativeFileUtil = new MacOSXNativeFileRoutines();
	
	public MacOSXClientFile(String base, String fileName)
	{
		super(base, fileName);
		init(true);
	}
	
	public MacOSXClientFile(MacOSXClientFile base, String fileName)
	{
		super(base, fileName);
		init(true);
	}

	public MacOSXClientFile(Volume volume, String base, String fileName, boolean inIsMountPoint)
	{
		super(volume, base, fileName);
		init(false);
		isMountPoint = inIsMountPoint;
	}
	
	public MacOSXClientFile(Volume volume, MacOSXClientFile base, String fileName, boolean inIsMountPoint)
	{
		super(volume, base, fileName);
		init(false);
		isMountPoint = inIsMountPoint;
	}
	
	/**
	 * With true, the file is checked with lstat right away; the Volume constructors pass false and
	 * use the caller's flag instead.
	 */
	void init(boolean checkMountPoint)
	{
		// Example: /a/b/report.txt gets the sidecar /a/b/._report.txt.
		appleDoubleFile = new File(getParentFile(), "._"+ getName());
		if (checkMountPoint)
			isMountPoint = checkMountPoint();
	}
	
	/**
	 * HFS metadata is merged into an HFS md; any other argument is cast to MacOSXFileMetaData, so
	 * another type throws ClassCastException. Permissions, ownership and times are then applied
	 * natively, and for HFS the name and metadata entries are staged for writeASData.
	 */
	public void setMetaData(ClientFileMetaData inMD) throws IOException
	{
		MacOSXFileMetaData newMetaData;
		if (inMD instanceof MacOSXHFSFileMetaData)
		{
			MacOSXHFSFileMetaData newHFSMetaData = (MacOSXHFSFileMetaData) inMD;
			// Drops a plain md so that getMetaData(true) reloads it as HFS metadata.
			if (!(md instanceof MacOSXHFSFileMetaData))
				md = null;
			getMetaData(true);	// Make sure we have an MD
			md.setFromMetaData(newHFSMetaData);
		}
		else
		{
			newMetaData = (MacOSXFileMetaData) inMD;
			getMetaData(false);	// Make sure we have an MD
			md.setFromMetaData(newMetaData);
		}
		String	filePath = getAbsolutePath();
		nativeFileUtil.chmod(filePath, md.getAccessMask());
        nativeFileUtil.chown(filePath, md.getOwnerID(), md.getGroupID());
        UnixDate [] newDates; 
        if ((newDates = md.getUpdatedTimes(false)) != null)
        {
            // A nonzero native result becomes an IOException that carries the error code.
            int result = nativeFileUtil.utimes(filePath, newDates[0].getSecs(), newDates[0].getUSecs(), newDates[1].getSecs(), newDates[1].getUSecs());
            if (result != 0)
                throw new IOException("Could not set file "+getAbsolutePath()+ " times error = "+result);
        }
        
		if (md instanceof MacOSXHFSFileMetaData)
		{
			MacOSXHFSFileMetaData hfsMD = (MacOSXHFSFileMetaData) md;
			if (workingASFormat == null)
				workingASFormat = new AppleSingleFormat(appleDoubleFile);
			
			// Encoded with the platform default charset; entry 3 carries the file name.
			byte [] fileNameBytes = getName().getBytes();
			DataSource fileNameSource = new ByteArrayDataSource(fileNameBytes);
			
			workingASFormat.createEntry(3, fileNameBytes.length, fileNameSource);
		    md.outputToAppleSingleFormat(workingASFormat);
		}
	}
	
	public ClientFileMetaData getMetaData() throws IOException
	{
		return getMetaData(false);
	}
	
	/**
	 * md is cached. Once loaded, later calls return the same object whatever forceHFSMetaData
	 * says.
	 */
	private ClientFileMetaData getMetaData(boolean forceHFSMetaData) throws IOException
	{
		if (md == null)
		{
			if (appleDoubleFile.exists())	// See if there's an appleDouble header file
			{
				StatStructure statStruct = new StatStructure();
				// The lstat result is not checked in this branch.
				nativeFileUtil.lstat(getAbsolutePath(), statStruct);
				MacOSXHFSFileMetaData hfsMD = new MacOSXHFSFileMetaData();
				hfsMD.setFromStatStructure(statStruct);
				
				AppleSingleFormat readMDAS = new AppleSingleFormat(appleDoubleFile);
				hfsMD.setFromAppleSingleFormat(readMDAS);
				md = hfsMD;
			}
			else
			{
				StatStructure statStruct = new StatStructure();
				if (forceHFSMetaData)
					md = new MacOSXHFSFileMetaData();
				else
					md = new MacOSXFileMetaData();
				// When lstat fails, for example because the file does not exist yet, md keeps its
				// default values.
				if (nativeFileUtil.lstat(getAbsolutePath(), statStruct) == 0)
					md.setFromStatStructure(statStruct);
			}
		}
		return md;
	}
	
	/**
	 * Creates, at this file's path, a symbolic link pointing to linkToPathName; a nonzero errno
	 * becomes an IOException.
	 */
	public void mkSymLink(String linkToPathName) throws IOException
	{
		if (linkToPathName == null)
			throw new IOException("Could not symlink "+getAbsolutePath()+" to a null path");
		int result = nativeFileUtil.symlink(linkToPathName, getAbsolutePath());
		if (result != 0)
			throw new IOException("errno = "+result);
	}
	
	/**
	 * Same as mkSymLink but makes a hard link.
	 */
	public void mkLink(String linkToPathName) throws IOException
	{
		if (linkToPathName == null)
			throw new IOException("Could not link "+getAbsolutePath()+" to a null path");
		int result = nativeFileUtil.link(linkToPathName, getAbsolutePath());
		if (result != 0)
			throw new IOException("errno = "+result);
	}
	
	/**
	 * The data fork is the file itself and the resource fork is entry 1 of the sidecar; any other
	 * name, or any failure to open, throws ForkNotFoundException.
	 */
	protected InputStream getForkInputStream(String forkName)
		throws ForkNotFoundException
	{
		if (forkName.equals("data"))
		{
			try
			{
				return new FileInputStream(this);
			} catch (FileNotFoundException e)
			{
				throw new ForkNotFoundException(forkName);
			}	
		}
		if (forkName.equals("rsrc"))
		{
			if (!appleDoubleFile.exists())
				throw new ForkNotFoundException(forkName);
			try
			{
				AppleSingleFormat asFormat;
				asFormat = new AppleSingleFormat(appleDoubleFile);
				return asFormat.getEntryInputStream(1);
			} catch (IOException e) 
			{
				throw new ForkNotFoundException(forkName);
			}
		}
		throw new ForkNotFoundException(forkName);
	}

	/**
	 * Only the data fork can be written here; resource data goes through sendResourceForkData.
	 */
	protected OutputStream getForkOutputStream(String forkName)
		throws ForkNotFoundException
	{
		if (forkName.equals("data"))
		{
			try
			{
				return new FileOutputStream(this);
			} catch (FileNotFoundException e)
			{
				throw new ForkNotFoundException(forkName);
			}	
		}
		throw new ForkNotFoundException(forkName);
	}
	
	/**
	 * Only staged; nothing reaches the disk until writeASData.
	 */
	public void sendResourceForkData(DataSource resourceForkDataSource, int size) throws IOException
	{
		if (workingASFormat == null)
			workingASFormat = new AppleSingleFormat(appleDoubleFile);
		workingASFormat.createEntry(AppleSingleFormat.kResourceForkEntry, size, resourceForkDataSource);
	}
	
	/**
	 * Writes the staged entries to the sidecar, then sets the file times again. If nothing is
	 * staged, it only clears workingASFormat. If writing throws, the staged entries stay in place.
	 */
	public void writeASData(PauserControlleeIF pauser, FileCopyProgressIndicator progress) throws IOException, AbortedException
	{
		if (workingASFormat != null && workingASFormat.getNumEntries() > 0)
		{
		    workingASFormat.writeEntries(pauser, progress);
		    getMetaData();	// Make sure we have an MD
            UnixDate [] newDates; 
            if ((newDates = md.getUpdatedTimes(true)) != null)
            {
                int result = nativeFileUtil.utimes(getAbsolutePath(), newDates[0].getSecs(), newDates[0].getUSecs(), newDates[1].getSecs(), newDates[1].getUSecs());
                if (result != 0)
                    throw new IOException("Could not set file "+getAbsolutePath()+ " times error = "+result);
            }
		}
		workingASFormat = null;
	}
	
	/**
	 * Uses the native rename rather than File.renameTo; any nonzero result gives false.
	 */
	public boolean renameTo(File destFile)
	{
		String srcPath = getAbsolutePath(), destPath = destFile.getAbsolutePath();
		int result = nativeFileUtil.rename(srcPath, destPath);
		if (result != 0)
			return false;
		else
			return true;
	}
	
	protected boolean isMountPoint = false;

	public boolean isMountPoint()
	{
		return isMountPoint;
	}
	
	/**
	 * A missing file (ENOENT) is not a mount point, and any other lstat error throws
	 * InternalError. Example: volume device 1, file device 5 and parent device 1 give true; if the
	 * parent is also off the volume, InternalError is thrown.
	 */
	protected boolean checkMountPoint()
	{
		StatStructure stats = new StatStructure();
		boolean isMountPoint = false;
		
		int result = nativeFileUtil.lstat(getAbsolutePath(), stats);
		if (result != 0)
		{
			switch(result)
			{
			case MacOSXNativeErrors.ENOENT:
				break;
					
			default:
				throw new InternalError("Received system error "+result);
			}
		}
		else
		{	
			int volumeDevID = ((MacOSXVolume)getVolume()).volumeDevID;
			int fileVolID = stats.st_dev;
			if (fileVolID != volumeDevID)
			{
				String parentPath = getParent();
				result = nativeFileUtil.lstat(parentPath, stats);
				if (result != 0 || (stats.st_dev != volumeDevID))
					throw new InternalError("Opening "+getAbsolutePath()+" not on requested volume "+getAbsolutePath());
				isMountPoint = true;
			}
		}
		
		return isMountPoint;
	}
	
	/**
	 * Returns 0 when the metadata cannot be read; otherwise the data plus resource fork lengths.
	 */
	public long totalLength()
        {
		try
		{
			getMetaData();
		} catch (IOException e)
		{
			return 0;
		}
            if (md != null)
                return md.getFileLength();
            else
                return 0;
        }
}
