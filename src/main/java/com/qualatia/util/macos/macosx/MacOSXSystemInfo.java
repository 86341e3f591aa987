package com.qualatia.util.macos.macosx;

import com.apple.cocoa.application.NSWorkspace;
import com.qualatia.util.EthernetID;
import com.qualatia.util.FileCopy;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.VolumeManager;
import com.qualatia.util.XMLResourceBundle;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.fsevents.FSEventsProcessor;
import com.qualatia.util.macos.macosx.fsevents.tiger.MacOSXTigerFSEventsProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class MacOSXSystemInfo extends SystemInfo
{
	MacOSXNativeFileRoutines nativeRoutines = new MacOSXNativeFileRoutines();
	/**
	 * This single instance is shared by every static user of the native file routines.
	 */
	static MacOSXNativeFileRoutines nativeFileUtil = 
		new MacOSXNativeFileRoutines();
	static XMLResourceBundle macosXResources = (XMLResourceBundle)ResourceBundle.getBundle("com.qualatia.util.macos.macosx.resources.MacOSXResources");
	protected static ImageIcon folderIcon;
	protected static ImageIcon volumeIcon;
	protected static MacOSXVolumeManager volumeManager = null;
	protected static FSEventsProcessor fsEventsProcessor = null;
	
	
	/**
	 * Tries the normal library search first. The fallback treats java.library.path as one
	 * directory, and an error from System.load propagates to the caller.
	 */
	public static void loadNative()
	{
		try {
			System.loadLibrary("Indelible");
		} catch (UnsatisfiedLinkError e) {
			File library = new File(System.getProperty("java.library.path") + "/libIndelible.jnilib");
			System.load(library.getAbsolutePath());
		}
	}
	
	public MacOSXSystemInfo()
	{
		// The first instance creates the volume manager, and every later instance shares it.
		if (volumeManager == null)
		{
			volumeManager = new MacOSXVolumeManager(null);
		}
	}

	public EthernetID getEthernetID() {
		Runtime curRuntime = Runtime.getRuntime();
		EthernetID returnID = null;
		try
		{
			Process queryProc = curRuntime.exec("/sbin/ifconfig -a");
			InputStream queryStream = queryProc.getInputStream();
			BufferedReader queryReader = new BufferedReader(new InputStreamReader(queryStream));
			try
			{
				String curLine;
				while ((curLine = queryReader.readLine()) != null)
				{
					curLine = curLine.trim();
					
					// The first line containing "ether" wins. Adding 6 skips "ether" and the character
					// after it. Returns null when no line matches or when any exception occurs.
					if (curLine.indexOf("ether") >= 0)
					{
						String addr = curLine.substring(curLine.indexOf("ether") + 6).trim();
						returnID = new EthernetID(addr);
						break;
					}
				}
			}
			finally
			{
				queryReader.close();
				queryProc.getErrorStream().close();
				queryProc.getOutputStream().close();
				queryProc.waitFor();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnID;
	}

	public String getSystemName() {
		return "builder";
	}

	public User getUserInfoForName(String userName)
			throws UserNotFoundException {
		int userNum = 0;
		PasswordStructure fillIn = new PasswordStructure();
		int retVal = nativeRoutines.getpwnam(userName, fillIn);
		// A negative native result means no such user.
		if (retVal < 0)
			throw new UserNotFoundException();
		userNum = fillIn.pw_uid;
		return new MacOSXUser(userNum, fillIn.pw_name, fillIn.pw_gecos, new File(fillIn.pw_dir));
	}

	public User getUserInfoForUID(int uid) throws UserNotFoundException {
		int userNum = 0;
		PasswordStructure fillIn = new PasswordStructure();
		int retVal = nativeRoutines.getpwuid(uid, fillIn);
		if (retVal < 0)
			throw new UserNotFoundException();
		userNum = fillIn.pw_uid;
		return new MacOSXUser(userNum, fillIn.pw_name, fillIn.pw_gecos, new File(fillIn.pw_dir));
	}

	public User getUser() throws UserNotFoundException {
		String userName = System.getProperty("user.name");
		return getUserInfoForName(userName);
	}

	public File getPreferencesDirectory() {
		File prefsDir = new File("/Library/Preferences");
		return prefsDir;
	}

	public File getTemporaryDirectory() {
		return new File("/tmp");
	}

	public File getLogDirectory() {
		return new File("/Library/Logs");
	}

	public ImageIcon getFolderIcon() {
		// Loaded on first use and cached in a static field for every instance.
		if (folderIcon == null)
			folderIcon = macosXResources.getImageIcon("macos.macosx.folderGraphic");
		return folderIcon;
	}

	public ImageIcon getVolumeIcon() {
		if (volumeIcon == null)
			volumeIcon = macosXResources.getImageIcon("macos.macosx.volumeGraphic");
		return volumeIcon;
	}

	public FileCopy getFileCopy() {
		return new MacOSXFileCopy();
	}

	public boolean openUrl(URL url)
	{
		return NSWorkspace.sharedWorkspace().openURL(url);
	}
	
	public void openInTextEditor(File file)
	{
		// Always opens the file in TextEdit, whatever the file's default application is.
		NSWorkspace.sharedWorkspace().openFile(file.getAbsolutePath(), "TextEdit");
	}
	
	public VolumeManager getVolumeManager() {
		return volumeManager;
	}

	/**
	 * The Contents folder of the application bundle this program runs from (the one holding the
	 * jar its classes come from), or null when it doesn't run from a bundle.
	 */
	protected FilePath getBundleContentsPath()
	{
		try
		{
			File codeFile = new File(MacOSXSystemInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			while (codeFile != null && !codeFile.getName().equals("Contents"))
				codeFile = codeFile.getParentFile();
			if (codeFile == null)
				return null;
			return FilePath.getFilePath(codeFile);
		}
		catch (URISyntaxException e)
		{
			return null;
		}
	}

	/**
	 * The Helpers folder of this program's bundle, holding its command line helpers.
	 */
	public FilePath getHelpersDirPath()
	{
		FilePath contentsPath = getBundleContentsPath();
		if (contentsPath == null)
			return null;
		return contentsPath.getChild("Helpers");
	}

	public FilePath getHelperPath(String helperName)
	{
		FilePath helpersPath = getHelpersDirPath();
		if (helpersPath == null)
			return null;
		return helpersPath.getChild(helperName);
	}

	/**
	 * The program the executor runs as, when called in the executor.
	 */
	public String getExecutorPath()
	{
		return ProcessHandle.current().info().command().orElse(null);
	}

	public String getExecutorResolveAliasPath()
	{
		FilePath resolveAliasPath = getHelperPath("ResolveAlias");
		if (resolveAliasPath == null)
			return null;
		return resolveAliasPath.toString();
	}

	/**
	 * Mac OS X 10.4 reports file system changes through /dev/fsevents.
	 */
	public synchronized FSEventsProcessor getFSEventsProcessor() throws FeatureNotSupportedException
	{
		if (fsEventsProcessor == null)
			fsEventsProcessor = new MacOSXTigerFSEventsProcessor();
		return fsEventsProcessor;
	}

	/**
	 * From the boot time the kernel reports, e.g. "{ sec = 1150000000, usec = 0 } ...".
	 */
	public long getSystemUptime()
	{
		try
		{
			Process sysctlProc = Runtime.getRuntime().exec(new String[]{"/usr/sbin/sysctl", "-n", "kern.boottime"});
			BufferedReader sysctlReader = new BufferedReader(new InputStreamReader(sysctlProc.getInputStream()));
			String bootTimeLine = sysctlReader.readLine();
			sysctlReader.close();
			int secStart = bootTimeLine.indexOf("sec = ") + 6;
			long bootSecs = Long.parseLong(bootTimeLine.substring(secStart, bootTimeLine.indexOf(',', secStart)).trim());
			return System.currentTimeMillis() - bootSecs * 1000;
		}
		catch (Exception e)
		{
			throw new UnsupportedOperationException("Could not read the boot time", e);
		}
	}


}
