package com.qualatia.util.linux;

import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The volumes of the mount table (/proc/mounts): every directory a file system is mounted on,
 * except the kernel's own file systems and what is mounted below /proc, /sys, /dev and /run. The
 * table is read again every two seconds; mounts and unmounts are announced as "volumeAdded" and
 * "volumeRemoved".
 */
public class LinuxVolumeManager extends VolumeManager implements Runnable
{
	private static final long kPollInterval = 2000;
	private static final HashSet<String> kKernelFsTypes = new HashSet<String>(Arrays.asList(new String[]{
		"proc", "sysfs", "devtmpfs", "devpts", "cgroup", "cgroup2", "mqueue", "securityfs", "debugfs", "tracefs",
		"pstore", "bpf", "configfs", "fusectl", "hugetlbfs", "autofs", "binfmt_misc", "rpc_pipefs", "nsfs",
		"efivarfs", "selinuxfs"}));
	private static final String [] kSystemAreas = {"/proc", "/sys", "/dev", "/run"};
	private static final Path kMountTable = Paths.get("/proc/mounts");
	private LinkedHashMap<String, LinuxVolume> volumes = new LinkedHashMap<String, LinuxVolume>();
	private HashSet<String> allMountPoints = new HashSet<String>();
	private Logger logger;
	
	public LinuxVolumeManager(CheckCorrectDispatchThread dispatcher)
	{
		super(dispatcher);
		logger = Logger.getLogger(getClass());
		readMountTable();
		Thread pollThread = new Thread(this, "Volume PollThread");
		pollThread.setDaemon(true);
		pollThread.start();
	}
	
	public void run()
	{
		while (true)
		{
			try
			{
				Thread.sleep(kPollInterval);
				readMountTable();
			}
			catch (InterruptedException e)
			{
				return;
			}
			catch (RuntimeException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			}
		}
	}
	
	/**
	 * Brings the volume list up to date and announces what changed.
	 */
	synchronized void readMountTable()
	{
		List<String> lines;
		try
		{
			lines = Files.readAllLines(kMountTable);
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Could not read {0}", kMountTable.toString()), e);
			return;
		}
		LinkedHashMap<String, LinuxVolume> newVolumes = new LinkedHashMap<String, LinuxVolume>();
		HashSet<String> newMountPoints = new HashSet<String>();
		for (String curLine:lines)
		{
			String [] fields = curLine.split(" ");
			if (fields.length < 3)
				continue;
			String deviceName = unescape(fields[0]);
			String mountPoint = unescape(fields[1]);
			String fsType = fields[2];
			newMountPoints.add(mountPoint);
			if (kKernelFsTypes.contains(fsType) || inSystemArea(mountPoint) || !new File(mountPoint).isDirectory())
				continue;
			LinuxVolume curVolume;
			synchronized(this)
			{
				curVolume = volumes.get(mountPoint);
			}
			// A remount keeps the volume; another device on the same mount point is a new one
			if (curVolume == null || !curVolume.getDeviceName().equals(deviceName) || !curVolume.getFsType().equals(fsType))
				curVolume = new LinuxVolume(mountPoint, deviceName, fsType);
			newVolumes.put(mountPoint, curVolume);	// the last mount on a mount point is the one seen
		}
		ArrayList<LinuxVolume> removed = new ArrayList<LinuxVolume>();
		ArrayList<LinuxVolume> added = new ArrayList<LinuxVolume>();
		synchronized(this)
		{
			for (LinuxVolume oldVolume:volumes.values())
			{
				if (newVolumes.get(oldVolume.getVolumeName()) != oldVolume)
					removed.add(oldVolume);
			}
			for (LinuxVolume newVolume:newVolumes.values())
			{
				if (volumes.get(newVolume.getVolumeName()) != newVolume)
					added.add(newVolume);
			}
			volumes = newVolumes;
			allMountPoints = newMountPoints;
		}
		for (LinuxVolume curVolume:removed)
			fireEventOnCorrectThreadAsync(new PropertyChangeEvent(this, "volumeRemoved", null, curVolume));
		for (LinuxVolume curVolume:added)
			fireEventOnCorrectThreadAsync(new PropertyChangeEvent(this, "volumeAdded", null, curVolume));
	}
	
	/**
	 * The mount table writes space, tab, newline and backslash as \ and three octal digits.
	 */
	private static String unescape(String field)
	{
		StringBuilder unescaped = new StringBuilder();
		for (int curCharNum = 0; curCharNum < field.length(); curCharNum++)
		{
			char curChar = field.charAt(curCharNum);
			if (curChar == '\\' && curCharNum + 3 < field.length() && field.substring(curCharNum + 1, curCharNum + 4).matches("[0-7]{3}"))
			{
				unescaped.append((char)Integer.parseInt(field.substring(curCharNum + 1, curCharNum + 4), 8));
				curCharNum += 3;
			}
			else
				unescaped.append(curChar);
		}
		return unescaped.toString();
	}
	
	private static boolean inSystemArea(String mountPoint)
	{
		for (String curArea:kSystemAreas)
		{
			if (mountPoint.equals(curArea) || mountPoint.startsWith(curArea+"/"))
				return true;
		}
		return false;
	}
	
	/**
	 * Whether any file system (listed as a volume or not) is mounted on path.
	 */
	public synchronized boolean isMountPoint(String path)
	{
		return allMountPoints.contains(path);
	}
	
	public synchronized Volume [] getVolumes()
	{
		return volumes.values().toArray(new Volume[volumes.size()]);
	}
	
	/**
	 * The volume holding path, found by the path's directory with its links resolved and the
	 * deepest mount point above it. A path that doesn't exist throws FileNotFoundException.
	 */
	public Volume getVolumeForPath(String path) throws IOException
	{
		if (path == null)
			return null;
		Path checkPath = Paths.get(path).toAbsolutePath().normalize();
		if (!Files.exists(checkPath, LinkOption.NOFOLLOW_LINKS))
			throw new FileNotFoundException(path+" does not exist");
		if (checkPath.getParent() != null)
			checkPath = checkPath.getParent().toRealPath().resolve(checkPath.getFileName());
		return super.getVolumeForPath(checkPath.toString());
	}
	
	public synchronized Volume getBootDrive()
	{
		return volumes.get("/");
	}
	
	public Volume [] getExternalDrives()
	{
		ArrayList<Volume> externals = new ArrayList<Volume>();
		for (Volume curVolume:getVolumes())
		{
			if (curVolume.isExternal())
				externals.add(curVolume);
		}
		return externals.toArray(new Volume[externals.size()]);
	}
	
	public Volume [] getRemovableDrives()
	{
		ArrayList<Volume> removables = new ArrayList<Volume>();
		for (Volume curVolume:getVolumes())
		{
			if (curVolume.isRemovable())
				removables.add(curVolume);
		}
		return removables.toArray(new Volume[removables.size()]);
	}
	
	/**
	 * 0 when the volume is mounted or can be mounted with "mount <mount point>" (it is in
	 * /etc/fstab), else 1.
	 */
	public int ensureMountablity(Volume volumeToPreflight)
	{
		if (volumeToPreflight.isOnline())
			return 0;
		try
		{
			for (String curLine:Files.readAllLines(Paths.get("/etc/fstab")))
			{
				String [] fields = curLine.trim().split("\\s+");
				if (fields.length >= 2 && !fields[0].startsWith("#") && unescape(fields[1]).equals(volumeToPreflight.getVolumeName()))
					return 0;
			}
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Could not read /etc/fstab"), e);
		}
		return 1;
	}
	
	/**
	 * Mounts the volume with "mount <mount point>" and waits for it up to timeout ms; 0 when it
	 * is mounted, else mount's exit status (-1 when it didn't finish in time).
	 */
	public int mountVolume(Volume volumeToMount, long timeout, boolean userInteractionAllowed)
	{
		if (volumeToMount.isOnline())
			return 0;
		try
		{
			Process mountProcess = new ProcessBuilder("mount", volumeToMount.getVolumeName()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (!mountProcess.waitFor(timeout, TimeUnit.MILLISECONDS))
			{
				mountProcess.destroy();
				return -1;
			}
			readMountTable();
			return mountProcess.exitValue();
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Could not run mount"), e);
			return -1;
		}
		catch (InterruptedException e)
		{
			return -1;
		}
	}
}
