/*
 * Supplies system facts on Windows. The adapter address and host name come from running the
 * ipconfig and hostname commands and reading their output, the user comes from the user.name
 * property, and the preference, temporary and log folders are built under user.home. All volume
 * queries go through one WindowsVolumeManager held in a static field, made on first use by
 * getVolumeManager and shared by every instance. Icons are loaded lazily from a resource bundle
 * and cached in static fields.
 */
package com.qualatia.util.windows;

import com.qualatia.util.EthernetID;
import com.qualatia.util.FileCopy;
import com.qualatia.util.SecurityManager;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.XMLResourceBundle;
import com.qualatia.util.exceptions.UserNotFoundException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class Windows2000SystemInfo extends SystemInfo
{
	/**
	 * Loaded when the class initializes; if the bundle is missing or is not an XMLResourceBundle,
	 * the class fails to load.
	 */
	static XMLResourceBundle windowsResources=(XMLResourceBundle)ResourceBundle.getBundle("com.qualatia.util.windows.resources.WindowsResources");
	protected static ImageIcon folderIcon, volumeIcon;
	/**
	 * Stays null until the first getVolumeManager call.
	 */
	protected static WindowsVolumeManager volumeManager = null;
	/**
	 * Returns the first network adapter ID it finds
	 */
	@Override
	public EthernetID getEthernetID()
	{
		Runtime curRuntime = Runtime.getRuntime();
		
		EthernetID returnID = null;
		Process queryProc = null;
		try {
			
			System.getProperty("os.name");
			// The single-string exec splits on spaces, running ipconfig with the argument /all.
			queryProc = curRuntime.exec("ipconfig /all");
			InputStream queryStream = queryProc.getInputStream();
			BufferedReader queryReader = new BufferedReader(new InputStreamReader(queryStream));
			String curLine;
			while ((curLine = queryReader.readLine()) != null)
			{
				curLine = curLine.trim();
				// The first line containing this label wins, so with several adapters only the
				// first one listed is used.
				if (curLine.indexOf("Physical Address") >= 0)
				{
					// Keeps the text after the first colon; for example, "Physical Address. . . :
					// 00-11-22-33-44-55" gives "00-11-22-33-44-55".
					String addr = curLine.substring(curLine.indexOf(':') + 1).trim();
					returnID = new EthernetID(addr);
					// Returning inside the try still runs the finally block, so the process is
					// closed on this path too.
					return returnID;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (queryProc != null)
				closeProcess(queryProc);
		}
		// Reached when no line matched or an exception was caught and printed.
		return null;
	}

	/**
	 * Returns a array of known volumes
	 */
	@Override
	public Volume[] getVolumes()
	{
		// The volumes the volume manager has found through WMI.
		return getVolumeManager().getVolumes();
	}

	/**
	 * Returns the local volume object for a given path.  Note: this may be a virtual volume if no
	 * local representation of the volume exists.  Returns null if the volume cannot be found.
	 */
	@Override
	public Volume getVolumeForPath(String path)
	{
		Volume [] volumes = getVolumes();
		for (int curVolumeNum = 0; curVolumeNum < volumes.length; curVolumeNum++)
		{
			// A plain prefix test, so the first volume in array order whose root path begins the
			// given path is returned; for roots "C:\" and "D:\" and the path "C:\work\a.txt", C is
			// chosen.
			if (path.startsWith(volumes[curVolumeNum].getRoot().getAbsolutePath()))
				return volumes[curVolumeNum];
		}
		return null;
	}

	/**
	 * Returns the system name
	 */
	@Override
	public String getSystemName()
	{
		String returnHost = null;
		Process hostname = null;
		try
		{
			hostname = Runtime.getRuntime().exec("hostname");
			InputStreamReader reader = new InputStreamReader(hostname.getInputStream());
			BufferedReader bufReader = new BufferedReader(reader);
			// Only the first output line is read; the result is null if the command prints nothing
			// or an IOException is caught.
			returnHost = bufReader.readLine();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (hostname != null)
				closeProcess(hostname);
		}
		return returnHost;
	}

	/**
	 * Closes all three pipes of the child process and then destroys it; if one close throws, the
	 * later closes are skipped, but destroy still runs.
	 */
	private static void closeProcess(Process proc)
	{
		try
		{
			proc.getOutputStream().close();
			proc.getInputStream().close();
			proc.getErrorStream().close();
		} catch (IOException e)
		{
		}
		proc.destroy();
	}

	/**
	 * Returns a User object for the current logged in user
	 */
	@Override
	public User getUser() throws UserNotFoundException
	{
		// Taken from the JVM property; no check is made that such an account exists.
		String userName = System.getProperty("user.name");
		return new WindowsUser(userName);
	}

	/**
	 * Returns the user information for the given user name
	 */
	@Override
	public User getUserInfoForName(String userName)
			throws UserNotFoundException
	{
		return new WindowsUser(userName);
	}

	@Override
	public File getPreferencesDirectory()
	{
		// Only paths are built here; nothing is created on disk.
		File home = new File(System.getProperty("user.home"));
		File appData = new File(home, "Application Data");
		File prefs = new File(appData, "iGeek, Inc.");
		File indelible = new File(prefs, "Indelible");
		return indelible;
	}

	@Override
	public File getTemporaryDirectory() 
	{
		File home = new File(System.getProperty("user.home"));
		File localSettings = new File(home, "Local Settings");
		File temp = new File(localSettings, "Temp");
		return temp;
	}

	public ImageIcon getFolderIcon()
	{
		// Cached in a static field, so the first call from any instance loads the icon for all of
		// them.
		if (folderIcon == null)
			folderIcon= windowsResources.getImageIcon("windows.folderGraphic");
		return folderIcon;
	}

	public ImageIcon getVolumeIcon()
	{
		if (volumeIcon == null)
		volumeIcon = windowsResources.getImageIcon("windows.volumeGraphic");
		return volumeIcon;
	}

	@Override
	public File getLogDirectory()
	{
		// Derived from the preferences directory, so it moves whenever that path changes.
		File prefs = getPreferencesDirectory();
		File logDir = new File(prefs, "logs");
		return logDir;
	}

	@Override
	public FileCopy getFileCopy()
	{
		// A new copier is returned on each call.
		return new WindowsFileCopy();
	}
	@Override
	public Volume getBootDrive()
	{
		return getVolumeManager().getBootDrive();
	}
	@Override
	public Volume[] getExternalDrives()
	{
		return getVolumeManager().getExternalDrives();
	}

	@Override
	public Volume[] getRemovableDrives()
	{
		return getVolumeManager().getRemovableDrives();
	}

	@Override
	public boolean openUrl(URL url)
	{
		return false;
	}

	@Override
	public void openInTextEditor(File file)
	{
		
	}

	@Override
	public synchronized VolumeManager getVolumeManager()
	{
		// Made on first use and shared, as the volume manager watches the system's volumes.
		if (volumeManager == null)
			volumeManager = new WindowsVolumeManager(null);
		return volumeManager;
	}

	protected SecurityManager newSecurityManager()
	{
		// A new security manager is returned on each call.
		return new WindowsSecurityManager();
	}
}
