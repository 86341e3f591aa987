package com.qualatia.util.linux;

import com.qualatia.util.BitTwiddle;
import com.qualatia.util.EthernetID;
import com.qualatia.util.FileCopy;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Linux: users come from the password database (/etc/passwd), volumes from the mount table, and
 * the process's ids from /proc/self/status. Run as root (a system service) the program keeps its
 * data in /var/lib, /var/log and /var/cache; run as another user, in that user's XDG directories
 * (~/.local/share, ~/.local/state, ~/.cache). User preferences are in ~/.config.
 */
public class LinuxSystemInfo extends SystemInfo
{
	private LinuxVolumeManager volumeManager;
	
	public LinuxSystemInfo()
	{
		volumeManager = new LinuxVolumeManager(null);
	}
	
	/**
	 * The effective (or, for field 1, the real) uid of this process.
	 */
	private static int getProcessUID(int fieldNum)
	{
		try
		{
			for (String curLine:Files.readAllLines(Paths.get("/proc/self/status")))
			{
				if (curLine.startsWith("Uid:"))
					return Integer.parseInt(curLine.substring(4).trim().split("\\s+")[fieldNum]);
			}
		}
		catch (IOException e)
		{
			throw new InternalError("Could not read /proc/self/status", e);
		}
		throw new InternalError("No Uid line in /proc/self/status");
	}
	
	static int getEffectiveUID()
	{
		return getProcessUID(1);
	}
	
	/**
	 * The entry of the password database whose field fieldNum (0 name, 2 uid) is value.
	 */
	private User findUser(int fieldNum, String value) throws UserNotFoundException
	{
		try
		{
			for (String curLine:Files.readAllLines(Paths.get("/etc/passwd")))
			{
				String [] fields = curLine.split(":", -1);
				if (fields.length >= 6 && fields[fieldNum].equals(value))
				{
					String longName = fields[4].split(",", -1)[0];	// the GECOS full name
					return new LinuxUser(Integer.parseInt(fields[2]), fields[0], longName, new File(fields[5]));
				}
			}
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not read /etc/passwd"), e);
		}
		throw new UserNotFoundException();
	}
	
	public User getUserInfoForName(String userName) throws UserNotFoundException
	{
		return findUser(0, userName);
	}
	
	public User getUserInfoForUID(int uid) throws UserNotFoundException
	{
		return findUser(2, Integer.toString(uid));
	}
	
	/**
	 * The user the process acts as (its effective uid).
	 */
	public User getUser() throws UserNotFoundException
	{
		return getUserInfoForUID(getEffectiveUID());
	}
	
	/**
	 * The user who started the process (its real uid).
	 */
	public User getExecutingUser() throws UserNotFoundException
	{
		return getUserInfoForUID(getProcessUID(0));
	}
	
	/**
	 * The users logged in on an X display: who names the display (":0") as their line or, in
	 * parentheses, as where they logged in from.
	 */
	public User [] getActiveGUIUsers()
	{
		ArrayList<User> guiUsers = new ArrayList<User>();
		try
		{
			Process who = new ProcessBuilder("who").redirectError(ProcessBuilder.Redirect.DISCARD).start();
			for (String curLine:new String(who.getInputStream().readAllBytes()).split("\n"))
			{
				String [] fields = curLine.split("\\s+");
				if (fields.length > 1 && (fields[1].startsWith(":") || curLine.contains("(:")))
				{
					try
					{
						guiUsers.add(getUserInfoForName(fields[0]));
					}
					catch (UserNotFoundException e)
					{
						// not in the password database; the other users are still listed
					}
				}
			}
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not list the users logged in"), e);
		}
		return guiUsers.toArray(new User[guiUsers.size()]);
	}
	
	/**
	 * A directory from the environment variable, else the path below the home directory.
	 */
	private static File getXDGDirectory(String variableName, String homeRelativePath)
	{
		String xdgPath = System.getenv(variableName);
		if (xdgPath != null && xdgPath.startsWith("/"))
			return new File(xdgPath);
		return new File(System.getProperty("user.home"), homeRelativePath);
	}
	
	public File getPreferencesDirectory()
	{
		if (getEffectiveUID() == 0)
			return new File("/var/lib");
		return getXDGDirectory("XDG_DATA_HOME", ".local/share");
	}
	
	public File getUserPreferencesDirectory()
	{
		String overrideDir = System.getProperty(kUserPreferencesDirProperty);
		if (overrideDir != null)
			return new File(overrideDir);
		return getXDGDirectory("XDG_CONFIG_HOME", ".config");
	}
	
	public File getLogDirectory()
	{
		if (getEffectiveUID() == 0)
			return new File("/var/log");
		return getXDGDirectory("XDG_STATE_HOME", ".local/state");
	}
	
	public File getCacheDirectory()
	{
		if (getEffectiveUID() == 0)
			return new File("/var/cache");
		return getXDGDirectory("XDG_CACHE_HOME", ".cache");
	}
	
	public File getTemporaryDirectory()
	{
		return new File(System.getProperty("java.io.tmpdir"));
	}
	
	public VolumeManager getVolumeManager()
	{
		return volumeManager;
	}
	
	public FileCopy getFileCopy()
	{
		return new LinuxFileCopy();
	}
	
	/**
	 * The hardware address of the first network interface that has one (not the loopback), null
	 * when there is none.
	 */
	public EthernetID getEthernetID()
	{
		try
		{
			for (NetworkInterface curInterface:Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				byte [] address = curInterface.getHardwareAddress();
				if (curInterface.isLoopback() || address == null || address.length == 0)
					continue;
				StringBuilder addressString = new StringBuilder();
				for (int curByteNum = 0; curByteNum < address.length; curByteNum++)
					addressString.append(curByteNum == 0 ? "" : ":").append(BitTwiddle.toHexString(address[curByteNum], 2));
				return new EthernetID(addressString.toString());
			}
		}
		catch (SocketException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
		return null;
	}
	
	public String getSystemName()
	{
		try
		{
			List<String> lines = Files.readAllLines(Paths.get("/proc/sys/kernel/hostname"));
			return lines.get(0).trim();
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			return null;
		}
	}
	
	/**
	 * Opens url with the desktop's default application (xdg-open); false if that can't be run.
	 */
	public boolean openUrl(URL url)
	{
		return xdgOpen(url.toString());
	}
	
	public void openInTextEditor(File file)
	{
		xdgOpen(file.getAbsolutePath());
	}
	
	private boolean xdgOpen(String what)
	{
		try
		{
			new ProcessBuilder("xdg-open", what).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			return true;
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Could not run xdg-open"), e);
			return false;
		}
	}
}
