package com.qualatia.util.linux;

import com.qualatia.util.ClientFile;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeBootInfo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

/**
 * A file system of the mount table, known by its mount point (which is also its name).
 */
public class LinuxVolume extends Volume implements Serializable
{
	static final long serialVersionUID = 1L;
	private static final HashSet<String> kRemoteFsTypes = new HashSet<String>(Arrays.asList(new String[]{
		"nfs", "nfs4", "cifs", "smb3", "smbfs", "9p", "afs", "ceph", "glusterfs", "fuse.sshfs", "sshfs", "davfs", "fuse.davfs2"}));
	private String mountPoint;
	private String deviceName;
	private String fsType;
	private transient LinuxClientFile volumeRoot;
	private transient DirectoryStream<Path> dismountInhibitor;
	private transient int inhibitCount;
	
	public LinuxVolume(String inMountPoint, String inDeviceName, String inFsType)
	{
		mountPoint = inMountPoint;
		deviceName = inDeviceName;
		fsType = inFsType;
	}
	
	public synchronized ClientFile getRoot()
	{
		if (volumeRoot == null)
			volumeRoot = new LinuxClientFile(this, mountPoint, mountPoint);
		return volumeRoot;
	}
	
	public String getVolumeName()
	{
		return mountPoint;
	}
	
	public String getDeviceName()
	{
		return deviceName;
	}
	
	public String getFsType()
	{
		return fsType;
	}
	
	public boolean isRemote()
	{
		return kRemoteFsTypes.contains(fsType);
	}
	
	/**
	 * Whether the file system is mounted at its mount point now.
	 */
	public boolean isOnline()
	{
		return ((LinuxVolumeManager)SystemInfo.getSystemInfo().getVolumeManager()).isMountPoint(mountPoint);
	}
	
	/**
	 * A disk on a USB bus or one the kernel marks removable.
	 */
	public boolean isExternal()
	{
		Path blockPath = getBlockDevicePath();
		return blockPath != null && (blockPath.toString().contains("/usb") || isRemovable());
	}
	
	public boolean isRemovable()
	{
		Path blockPath = getBlockDevicePath();
		if (blockPath == null)
			return false;
		// A partition has no removable flag of its own; its disk (the parent directory) has
		Path removableFlag = blockPath.resolve("removable");
		if (!Files.exists(removableFlag))
			removableFlag = blockPath.getParent().resolve("removable");
		try
		{
			return Files.exists(removableFlag) && Files.readAllLines(removableFlag).get(0).trim().equals("1");
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * The device's directory under /sys/devices, null when the volume is on no block device.
	 */
	private Path getBlockDevicePath()
	{
		if (!deviceName.startsWith("/dev/"))
			return null;
		try
		{
			String kernelName = Paths.get(deviceName).toRealPath().getFileName().toString();
			Path sysPath = Paths.get("/sys/class/block", kernelName);
			if (!Files.exists(sysPath))
				return null;
			return sysPath.toRealPath();
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	public boolean isBootVolume()
	{
		return mountPoint.equals("/");
	}
	
	/**
	 * Linux volumes are not made bootable here.
	 */
	public boolean isBootable()
	{
		return false;
	}
	
	/**
	 * null: there is no boot information to copy.
	 */
	public VolumeBootInfo getBootInfo()
	{
		return null;
	}
	
	public long freeSpace()
	{
		return new File(mountPoint).getUsableSpace();
	}
	
	public long totalSpace()
	{
		return new File(mountPoint).getTotalSpace();
	}
	
	public ClientFile getClientFile(String basePath, String filePath)
	{
		return new LinuxClientFile(this, basePath, filePath);
	}
	
	public ClientFile getClientFile(ClientFile parent, String fileName)
	{
		return new LinuxClientFile(this, parent, fileName);
	}
	
	public ClientFile getRelativeClientFile(String relativePath)
	{
		return new LinuxClientFile(this, mountPoint, new File(mountPoint, relativePath).getPath());
	}
	
	/**
	 * The user's trash on this volume (freedesktop.org layout): the home trash on the volume of
	 * the user's home, else .Trash-uid at the top of the volume. null without a LinuxUser.
	 */
	public ClientFile getTrashDirectory(User user) throws IOException
	{
		if (!(user instanceof LinuxUser))
			return null;
		String homePath = user.getHomeDirectory().getAbsolutePath();
		if (new File(homePath).isDirectory() && equals(SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(homePath)))
			return getClientFile(mountPoint, new File(homePath, ".local/share/Trash/files").getPath());
		return getClientFile(mountPoint, new File(mountPoint, ".Trash-"+((LinuxUser)user).getUID()+"/files").getPath());
	}
	
	/**
	 * Holds the mount point open, so the kernel refuses to unmount the volume (busy) until
	 * allowDismount() has been called as often.
	 */
	public synchronized void inhibitDismount() throws IOException
	{
		if (inhibitCount == 0)
			dismountInhibitor = Files.newDirectoryStream(Paths.get(mountPoint));
		inhibitCount++;
	}
	
	public synchronized void allowDismount() throws IOException
	{
		if (inhibitCount == 0)
			return;
		if (--inhibitCount == 0)
		{
			dismountInhibitor.close();
			dismountInhibitor = null;
		}
	}
	
	/**
	 * Linux file systems always honour ownership and permissions.
	 */
	public void enablePermissions()
	{
	}
	
	public boolean equals(Object checkObject)
	{
		if (!(checkObject instanceof LinuxVolume))
			return false;
		return mountPoint.equals(((LinuxVolume)checkObject).mountPoint);
	}
	
	public int hashCode()
	{
		return mountPoint.hashCode();
	}
	
	public String toString()
	{
		return mountPoint;
	}
}
