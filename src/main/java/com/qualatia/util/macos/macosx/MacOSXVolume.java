package com.qualatia.util.macos.macosx;

import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeBootInfo;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeAliasManagerRoutines;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * A mounted Mac OS X file system. The live state comes from its core, which the volume manager
 * keeps; a volume read back from storage finds its core again through its alias (or, without one,
 * its mount point) and is offline while none is found.
 */
public class MacOSXVolume extends Volume implements Serializable
{
	static final long serialVersionUID = 1L;
	static MacOSXNativeFileRoutines nativeFileUtil = new MacOSXNativeFileRoutines();
	static Logger logger = Logger.getLogger(MacOSXVolume.class);

	protected transient MacOSXVolumeCore core;
	protected String volumeName;
	protected String deviceName;
	protected String volumePath;
	protected String fsType;
	protected int volumeDevID;
	protected boolean external;
	protected boolean remote;
	protected FSAlias volumeAlias;
	protected MacOSXClientFile volumeRoot;

	protected MacOSXVolume()
	{
	}

	public MacOSXVolume(MacOSXVolumeCore inCore) throws IOException
	{
		core = inCore;
		doInit();
	}

	/**
	 * Takes the volume's values from its core; without a core the stored values stay.
	 */
	void doInit()
	{
		if (core == null)
			return;
		deviceName = core.volumeInfo.getF_mntfromname();
		volumeName = core.volumeName;
		volumePath = core.volumeInfo.getF_mntonname();
		fsType = core.volumeInfo.getF_fstypename();
		volumeRoot = new MacOSXClientFile(this, volumePath, volumePath, true);
		StatStructure rootStat = new StatStructure();
		if (nativeFileUtil.lstat(volumePath, rootStat) == 0)
			volumeDevID = rootStat.st_dev;
	}

	/**
	 * Reads the live values again after the core changed (e.g. a rename or remount).
	 */
	void update() throws IOException
	{
		doInit();
	}

	/**
	 * Finds the core of a volume that was read back from storage, if its file system is mounted.
	 */
	protected void loadCore()
	{
		if (core != null)
			return;
		MacOSXVolumeManager volumeManager = (MacOSXVolumeManager)SystemInfo.getSystemInfo().getVolumeManager();
		core = volumeManager.getCoreForVolume(this);
		if (core != null)
		{
			try
			{
				update();
			}
			catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Could not update volume {0}", volumeName), e);
			}
		}
	}

	/**
	 * The alias is made when the volume is first stored, so it can be found again however it is
	 * mounted next time.
	 */
	private void writeObject(ObjectOutputStream outputStream) throws IOException
	{
		if (volumeAlias == null && volumePath != null)
			volumeAlias = new MacOSXNativeAliasManagerRoutines().FSNewAlias(volumePath);
		outputStream.defaultWriteObject();
	}

	public ClientFile getRoot()
	{
		loadCore();
		return volumeRoot;
	}

	public String getVolumeName()
	{
		return volumeName;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public String getFsType()
	{
		return fsType;
	}

	public int getVolumeDevID()
	{
		loadCore();
		return volumeDevID;
	}

	public boolean isRemote()
	{
		loadCore();
		if (core != null)
			remote = (core.volumeInfo.getF_flags() & StatFSStructure.MNT_LOCAL) == 0;
		return remote;
	}

	public boolean isOnline()
	{
		loadCore();
		return core != null && core.online;
	}

	public boolean isExternal()
	{
		loadCore();
		if (core != null)
			external = core.isExternal();
		return external;
	}

	/**
	 * External (FireWire and USB) disks are the ones that can be taken away.
	 */
	public boolean isRemovable()
	{
		return isExternal();
	}

	public boolean isBootVolume()
	{
		return "/".equals(volumePath);
	}

	/**
	 * A volume can start up Mac OS X when it holds its boot files.
	 */
	public boolean isBootable() throws IOException
	{
		loadCore();
		if (volumePath == null)
			return false;
		return new File(volumePath, "System/Library/CoreServices/BootX").exists() || 
			new File(volumePath, "System/Library/CoreServices/boot.efi").exists();
	}

	public VolumeBootInfo getBootInfo() throws IOException
	{
		if (!isBootable())
			return null;
		MacOSXVolumeBootInfo bootInfo = new MacOSXVolumeBootInfo();
		bootInfo.setSystemFolder((MacOSXClientFile)getRelativeClientFile("System"));
		bootInfo.setOsXFolder((MacOSXClientFile)getRelativeClientFile("System/Library/CoreServices"));
		MacOSXClientFile os9Folder = (MacOSXClientFile)getRelativeClientFile("System Folder");
		if (os9Folder.exists())
			bootInfo.setOs9Folder(os9Folder);
		return bootInfo;
	}

	/**
	 * Blesses the volume's Mac OS X folder (and Mac OS 9 folder, if any) so it can start up.
	 */
	public void makeBootable(VolumeBootInfo bootInfo) throws IOException
	{
		MacOSXVolumeBootInfo macBootInfo = (MacOSXVolumeBootInfo)bootInfo.retargetBootInfo(this);
		String [] args;
		if (macBootInfo.getOs9Folder() != null)
			args = new String[]{"/usr/sbin/bless", "-folder", macBootInfo.getOsXFolder().getAbsolutePath(), "-folder9", macBootInfo.getOs9Folder().getAbsolutePath(), "-bootinfo"};
		else
			args = new String[]{"/usr/sbin/bless", "-folder", macBootInfo.getOsXFolder().getAbsolutePath(), "-bootinfo"};
		runCommand(args);
	}

	public long freeSpace()
	{
		StatFSStructure curInfo = getCurrentStatFS();
		if (curInfo == null)
			return 0;
		return curInfo.getF_bavail() * curInfo.getF_bsize();
	}

	public long totalSpace()
	{
		StatFSStructure curInfo = getCurrentStatFS();
		if (curInfo == null)
			return 0;
		return curInfo.getF_blocks() * curInfo.getF_bsize();
	}

	/**
	 * statfs of the mount point now, or null when the volume is offline.
	 */
	protected StatFSStructure getCurrentStatFS()
	{
		if (!isOnline())
			return null;
		byte [] statBuf = new byte[StatFSStructure.getFsstatBufSize()];
		if (nativeFileUtil.statfs(volumePath, statBuf) != 0)
			return null;
		return new StatFSStructure(statBuf, 0);
	}

	public ClientFile getClientFile(String basePath, String filePath) throws IOException
	{
		loadCore();
		return new MacOSXClientFile(this, basePath, filePath, false);
	}

	public ClientFile getClientFile(ClientFile parent, String fileName) throws IOException
	{
		loadCore();
		if (core == null)
			return null;
		return new MacOSXClientFile(this, (MacOSXClientFile)parent, fileName, false);
	}

	public ClientFile getRelativeClientFile(String relativePath) throws IOException
	{
		ClientFile root = getRoot();
		if (relativePath.length() == 0)
			return root;
		return getClientFile(root, relativePath);
	}

	/**
	 * The user's own trash on the boot volume, else the volume's .Trashes folder for the user's
	 * uid.
	 */
	public ClientFile getTrashDirectory(User user) throws IOException
	{
		if (isBootVolume())
			return SystemInfo.getSystemInfo().getClientFileForPath(new File(user.getHomeDirectory(), ".Trash").getAbsolutePath());
		return getRelativeClientFile(".Trashes/"+((MacOSXUser)user).uid);
	}

	/**
	 * Mac OS X offers no way to keep a volume from being ejected, so these have nothing to do.
	 */
	public void inhibitDismount() throws IOException
	{
	}

	public void allowDismount() throws IOException
	{
	}

	/**
	 * Turns on owners and permissions for the volume (they can be ignored on external volumes).
	 */
	public void enablePermissions()
	{
		try
		{
			runCommand(new String[]{"/usr/sbin/vsdbutil", "-a", volumePath});
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Could not enable permissions on {0}", volumePath), e);
		}
	}

	private void runCommand(String [] args) throws IOException
	{
		Process commandProcess = Runtime.getRuntime().exec(args);
		try
		{
			int exitCode = commandProcess.waitFor();
			if (exitCode != 0)
				throw new IOException(args[0]+" failed with exit code "+exitCode);
		}
		catch (InterruptedException e)
		{
			throw new IOException(args[0]+" was interrupted");
		}
	}

	public boolean equals(Object checkObject)
	{
		if (checkObject == null || !checkObject.getClass().equals(getClass()))
			return false;
		MacOSXVolume checkVolume = (MacOSXVolume)checkObject;
		if (deviceName == null || volumePath == null)
			return checkVolume == this;
		return deviceName.equals(checkVolume.deviceName) && volumePath.equals(checkVolume.volumePath);
	}

	public int hashCode()
	{
		return (deviceName == null ? 0 : deviceName.hashCode()) ^ (volumePath == null ? 0 : volumePath.hashCode());
	}

	public String toString()
	{
		return volumeName;
	}
}
