package com.qualatia.util.macos.macosx;

import com.qualatia.util.BitTwiddle;
import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Two volumes are equal when their volumeFSID values match, and the hash is built from the same
 * field, so equals and hashCode stay consistent.
 */
public class MacOSXHFSVolume extends MacOSXVolume implements Serializable
{
	static final long serialVersionUID = -5469815528545050067L;
	long volumeFSID;		// Natural key for Volumes
	
	public MacOSXHFSVolume(MacOSXVolumeCore inCore) throws IOException
	{
		core = inCore;
		doInit();
	}
	
	private void readObject(ObjectInputStream inputStream)
	throws IOException, ClassNotFoundException
	{
		inputStream.defaultReadObject();
		// After deserialization the live core is fetched again from the system volume manager. If
		// no core is found, doInit leaves the deserialized fields untouched.
		core = ((MacOSXVolumeManager)SystemInfo.getSystemInfo().getVolumeManager()).getCoreForVolume(this);
		doInit();
	}
	
	void doInit()
	{
		// With no core, every field keeps its existing value.
		if (core == null)
			return;
		// Init class instance data from the core
		deviceName = core.volumeInfo.getF_mntfromname();
		volumeName = core.volumeName;
		volumePath = core.volumeInfo.getF_mntonname();
		volumeFSID = core.volumeInfo.getF_fsid();
		fsType = core.volumeInfo.getF_fstypename();
		volumeRoot = new MacOSXHFSClientFile(this, volumePath, volumePath, true);
		
		byte[] resultBuf = new byte[16];
		String filePath = volumeRoot.getAbsolutePath();
		// The first 16 bytes of resultBuf are read back: an int at offset 4 and a long at offset
		// 8.
		nativeFileUtil.getattrlist(filePath, resultBuf, 6, 0, 0, 0, 0, 0);
		volumeDevID = BitTwiddle.byteArrayToInt(resultBuf, 4);
		// This overwrites the FSID taken from the core above, so the value from getattrlist is the
		// one equals and hashCode use.
		volumeFSID = BitTwiddle.byteArrayToLong(resultBuf, 8);
	}
	
	public ClientFile getClientFile(String basePath, String filePath)
	throws IOException
	{
		loadCore();
			
		byte[] resultBuf = new byte[1024];
		new MacOSXHFSFileMetaData();
		
		StatStructure stats = new StatStructure();
		boolean isMountPoint = false;
		// Result 0 means the path exists. Result 2 means it does not exist yet and is still
		// returned as a file object. Any other result throws.
		int result = nativeFileUtil.lstat(filePath, stats);
		switch(result)
		{
		case 0:
			// A path on a different device is accepted only when its parent is on this volume,
			// which makes it a mount point. Otherwise the method returns null.
			if (stats.st_dev != volumeDevID)
			{
				File thisFile = new File(filePath);
				String parentPath = thisFile.getParent();
				result = nativeFileUtil.lstat(parentPath, stats);
				if (result != 0 || stats.st_dev != volumeDevID)
				{
					logger.debug("Parent st_dev ("+stats.st_dev+") != volumeDevID ("+volumeDevID+") - returning null from getClientFile");
					return null;
				}
				isMountPoint = true;
			}
			break;
		case MacOSXNativeErrors.ENOENT:	// The named file does not exist.
			break;
		default:
			throw new IOException("Received system error "+result);
		}
				
		return new MacOSXHFSClientFile(this, basePath, filePath, isMountPoint);
	}
	
	public ClientFile getClientFile(ClientFile parent, String fileName)
	throws IOException
	{
		loadCore();
		if (core == null)
			return null;
		ClientFile returnFile;
		byte[] resultBuf = new byte[16];
		String filePath = parent.getAbsolutePath();
		StatStructure parentStat = new StatStructure();
		int result =
			nativeFileUtil.lstat(filePath, parentStat);
		int parentDevID = parentStat.st_dev;
		if (result == 0 && parentDevID != volumeDevID)
		{
			logger.debug("parentDevID ("+parentDevID+") != volumeDevID ("+volumeDevID+") - returning null from getClientFile");
			return null;
		}
		// When the parent is missing, the child is built as a plain entry without being stat'ed.
		if (result == MacOSXNativeErrors.ENOENT)
		{
			returnFile = 
				new MacOSXHFSClientFile(this, (MacOSXHFSClientFile)parent, fileName, false);
		}
		else
		{
			filePath = filePath+"/"+fileName;
			StatStructure ourStat = new StatStructure();
			result = 
				nativeFileUtil.lstat(filePath, ourStat);
			int fileDevID = ourStat.st_dev;
			if (result == 0 && fileDevID != volumeDevID)	// Mount points may have a different device
			{
				returnFile = new MacOSXHFSClientFile(this, (MacOSXHFSClientFile)parent, 
						fileName, true);
			}
			else
			{
				returnFile = new MacOSXHFSClientFile(this, (MacOSXHFSClientFile)parent, 
						fileName, false);
			}
		}
		return returnFile;
	}

	public boolean equals(Object checkObject) {
		loadCore();
		// Only the exact same class can be equal, and only volumeFSID is compared.
		if (checkObject == null || !checkObject.getClass().equals(getClass()))
			return false;
		MacOSXHFSVolume checkVolume = (MacOSXHFSVolume) checkObject;
		return checkVolume.volumeFSID == volumeFSID;
	}
	
	public long getFSID()
	{
		loadCore();
		return volumeFSID;
	}
	
	public void prepForBooting()
	{
		loadCore();
		if (core == null)
			return;
		// Remount the volume in place with the "update" option
		String[] args = new String[5];
		args[0] = "/sbin/mount_hfs";
		args[1] = "-o";
		args[2] = "update";
		args[3] = core.volumeInfo.getF_mntfromname();
		args[4] = core.volumeInfo.getF_mntonname();
		try
		{
			Process hfsMountProc = Runtime.getRuntime().exec(args);
			hfsMountProc.getOutputStream().close();
			drain(hfsMountProc.getInputStream());
			drain(hfsMountProc.getErrorStream());
			// Blocks until mount_hfs exits. Failures are logged and not rethrown.
			hfsMountProc.waitFor();
		}
		catch (IOException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
		}
		catch (InterruptedException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception InterruptedException", e);
		}
	}

	private static void drain(InputStream in) throws IOException
	{
		try
		{
			byte[] buf = new byte[1024];
			while (in.read(buf) != -1)
			{
			}
		}
		finally
		{
			in.close();
		}
	}

	public int hashCode()
	{
		// Folds the 64-bit FSID into 32 bits, e.g. 0x0000000100000002 gives 1 ^ 2 = 3.
		int high = (int) (volumeFSID >> 32);
		int low = (int) (volumeFSID & 0xffffffffL);
		return high ^ low;
	}
}
