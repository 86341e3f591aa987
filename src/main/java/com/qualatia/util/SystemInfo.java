package com.qualatia.util;

import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.fsevents.FSEventsProcessor;
import com.qualatia.util.fsevents.FileStateChangedEvent;
import com.qualatia.util.fsevents.FileStateChangedEventListener;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.scripting.ScriptExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * What the program needs to know about the machine it runs on: its users, directories, volumes,
 * files and how to copy them. getSystemInfo() gives the one instance, of the class for this
 * operating system.
 */
public abstract class SystemInfo
{
	public static final String kGlobalPreferencesDirProperty = "com.qualatia.util.globalPreferencesDir";
	public static final String kUserPreferencesDirProperty = "com.qualatia.util.userPreferencesDir";
	private static SystemInfo systemInfo;
	private static InheritableThreadLocal<User> saslAuthenticatedUser = new InheritableThreadLocal<User>();
	private static InheritableThreadLocal<Boolean> servesRemoteCalls = new InheritableThreadLocal<Boolean>();
	private SecurityManager securityManager;
	private HashMap<FileStateChangedEventListener, ClientFile> fileStateListeners;
	private volatile CheckCorrectDispatchThread dispatcher;
	
	/**
	 * The first instance made becomes the one getSystemInfo() returns, so the platform's volume
	 * manager may already ask for it while the instance is being made.
	 */
	protected SystemInfo()
	{
		synchronized(SystemInfo.class)
		{
			if (systemInfo == null)
				systemInfo = this;
		}
	}
	
	/**
	 * Loads the class for this operating system by name, so other platforms' classes (and their
	 * native libraries) are never touched.
	 */
	public static synchronized SystemInfo getSystemInfo()
	{
		if (systemInfo == null)
		{
			String osName = System.getProperty("os.name");
			String className;
			if (osName.startsWith("Windows"))
				className = "com.qualatia.util.windows.Windows2000SystemInfo";
			else if (osName.startsWith("Mac"))
				className = "com.qualatia.util.macos.macosx.MacOSXSystemInfo";
			else if (osName.startsWith("Linux"))
				className = "com.qualatia.util.linux.LinuxSystemInfo";
			else
				throw new InternalError("Unsupported operating system "+osName);
			try
			{
				Class.forName(className).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new InternalError("Could not make "+className, e);
			}
		}
		return systemInfo;
	}
	
	/**
	 * Records the user the peer of the calling thread's RMI connection authenticated as (null when
	 * none); threads it starts inherit it.
	 */
	public static void setSASLAuthenticatedUser(User authenticatedUser)
	{
		servesRemoteCalls.set(Boolean.TRUE);
		if (authenticatedUser == null)
			saslAuthenticatedUser.remove();
		else
			saslAuthenticatedUser.set(authenticatedUser);
	}
	
	/**
	 * The user the caller of the current remote call authenticated as; null for a call that came
	 * through no authenticated connection. A thread of the service itself, that serves no remote
	 * call, acts as the process's own user.
	 */
	public User getSASLAuthenticatedUser() throws UserNotFoundException
	{
		if (servesRemoteCalls.get() == null)
			return getExecutingUser();
		return saslAuthenticatedUser.get();
	}
	
	public OSType getOSType()
	{
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows"))
			return OSType.kWindows;
		if (osName.startsWith("Mac"))
			return OSType.kMacOSX;
		return OSType.kLinux;
	}
	
	public ProcessorType getProcessorType()
	{
		String arch = System.getProperty("os.arch");
		if (arch.startsWith("ppc") || arch.startsWith("power"))
			return ProcessorType.kPowerPC;
		if (arch.startsWith("arm") || arch.startsWith("aarch"))
			return ProcessorType.kARM;
		return ProcessorType.kIntel;
	}
	
	/**
	 * The first number of os.version ("10" of "10.4.11").
	 */
	public int getOsMajorVersion()
	{
		return getOsVersionPart(0);
	}
	
	/**
	 * The second number of os.version ("4" of "10.4.11"), 0 if there is none.
	 */
	public int getOsMinorVersion()
	{
		return getOsVersionPart(1);
	}
	
	private int getOsVersionPart(int partNum)
	{
		String [] parts = System.getProperty("os.version").split("[^0-9]+");
		if (parts.length <= partNum || parts[partNum].length() == 0)
			return 0;
		return Integer.parseInt(parts[partNum]);
	}
	
	public String getSeparator()
	{
		return File.separator;
	}
	
	public SecurityManager getSecurityManager()
	{
		synchronized(this)
		{
			if (securityManager == null)
				securityManager = newSecurityManager();
		}
		return securityManager;
	}
	
	/**
	 * The platform's security manager, made on the first getSecurityManager().
	 */
	protected SecurityManager newSecurityManager()
	{
		return new SecurityManager();
	}
	
	// Users
	
	/**
	 * The user this program runs for.
	 */
	public abstract User getUser() throws UserNotFoundException;
	
	public abstract User getUserInfoForName(String userName) throws UserNotFoundException;
	
	/**
	 * The user this process runs as.
	 */
	public User getExecutingUser() throws UserNotFoundException
	{
		return getUser();
	}
	
	/**
	 * The system administrator, who owns what the service itself stores.
	 */
	public User getAdminUser()
	{
		try
		{
			return getUserInfoForName("root");
		} catch (UserNotFoundException e)
		{
			throw new InternalError("No admin user on this system");
		}
	}
	
	/**
	 * The users logged in at the machine's display.
	 */
	public User [] getActiveGUIUsers()
	{
		throw new UnsupportedOperationException("Logged in users are not known on this platform");
	}
	
	// Directories
	
	public abstract File getPreferencesDirectory();
	public abstract File getTemporaryDirectory();
	public abstract File getLogDirectory();
	
	/**
	 * The directory of the preferences shared by all users; the system property
	 * com.qualatia.util.globalPreferencesDir overrides it.
	 */
	public File getGlobalPreferencesDirectory()
	{
		String overrideDir = System.getProperty(kGlobalPreferencesDirProperty);
		if (overrideDir != null)
			return new File(overrideDir);
		return getPreferencesDirectory();
	}
	
	/**
	 * The directory of the current user's preferences; the system property
	 * com.qualatia.util.userPreferencesDir overrides it.
	 */
	public File getUserPreferencesDirectory()
	{
		String overrideDir = System.getProperty(kUserPreferencesDirProperty);
		if (overrideDir != null)
			return new File(overrideDir);
		return getPreferencesDirectory();
	}
	
	public File getCacheDirectory()
	{
		return getTemporaryDirectory();
	}
	
	/**
	 * The path configured in the system property propertyName, null if none is.
	 */
	public String getApplicationPath(String propertyName, String vendorName, String appTitle)
	{
		return System.getProperty(propertyName);
	}
	
	// Files and volumes
	
	public abstract VolumeManager getVolumeManager();
	public abstract FileCopy getFileCopy();
	
	/**
	 * The file at path, made by the volume holding it with the volume root as its base.
	 */
	public ClientFile getClientFileForPath(String path) throws IOException
	{
		String absolutePath = new File(path).getAbsolutePath();
		Volume volume = getVolumeManager().getVolumeForPath(absolutePath);
		if (volume == null)
			throw new FileNotFoundException("No volume holds "+absolutePath);
		return volume.getClientFile(volume.getRoot().getAbsolutePath(), absolutePath);
	}
	
	public ClientFile getClientFileForPath(FilePath path) throws IOException
	{
		return getClientFileForPath(path.getPath());
	}
	
	public ClientFile getClientFileForFile(File file) throws IOException
	{
		return getClientFileForPath(file.getAbsolutePath());
	}
	
	public Volume [] getVolumes()
	{
		return getVolumeManager().getVolumes();
	}
	
	public Volume getVolumeForPath(String path) throws IOException
	{
		return getVolumeManager().getVolumeForPath(path);
	}
	
	public Volume getBootDrive()
	{
		return getVolumeManager().getBootDrive();
	}
	
	public Volume [] getExternalDrives()
	{
		return getVolumeManager().getExternalDrives();
	}
	
	public Volume [] getRemovableDrives()
	{
		return getVolumeManager().getRemovableDrives();
	}
	
	/**
	 * The thread volume and file state events are delivered on.
	 */
	public void setDispatcher(CheckCorrectDispatchThread dispatcher)
	{
		this.dispatcher = dispatcher;
		getVolumeManager().setDispatcher(dispatcher);
	}
	
	/**
	 * Tells listener, on the dispatcher's thread, when file appears, disappears or changes (checked
	 * every two seconds).
	 */
	public void addFileStateChangedListener(ClientFile file, FileStateChangedEventListener listener)
	{
		synchronized(this)
		{
			if (fileStateListeners == null)
			{
				fileStateListeners = new HashMap<FileStateChangedEventListener, ClientFile>();
				Thread watchThread = new Thread(new Runnable()
				{
					public void run()
					{
						watchFileStates();
					}
				}, "File state watcher");
				watchThread.setDaemon(true);
				watchThread.start();
			}
		}
		synchronized(fileStateListeners)
		{
			fileStateListeners.put(listener, file);
		}
	}
	
	public void removeFileStateChangedListener(ClientFile file, FileStateChangedEventListener listener)
	{
		synchronized(this)
		{
			if (fileStateListeners == null)
				return;
		}
		synchronized(fileStateListeners)
		{
			fileStateListeners.remove(listener);
		}
	}
	
	private void watchFileStates()
	{
		HashMap<FileStateChangedEventListener, String> lastStates = new HashMap<FileStateChangedEventListener, String>();
		while (true)
		{
			ArrayList<FileStateChangedEventListener> listeners;
			synchronized(fileStateListeners)
			{
				listeners = new ArrayList<FileStateChangedEventListener>(fileStateListeners.keySet());
				lastStates.keySet().retainAll(listeners);
			}
			for (FileStateChangedEventListener curListener:listeners)
			{
				ClientFile curFile;
				synchronized(fileStateListeners)
				{
					curFile = fileStateListeners.get(curListener);
				}
				if (curFile == null)
					continue;
				String curState = curFile.exists()+" "+curFile.isDirectory()+" "+curFile.lastModified();
				String lastState = lastStates.put(curListener, curState);
				if (lastState != null && !lastState.equals(curState))
				{
					DeferredEventProcessor fileStateChange = new DeferredEventProcessor(dispatcher)
					{
						public void fireDeferredEvent()
						{
							fireEvent(new FileStateChangedEvent(curFile));
						}

						public void fireEvent(EventObject eventToFire)
						{
							curListener.fileStateChanged((FileStateChangedEvent)eventToFire);
						}

						public void notifyFiringThread()
						{
						}
					};
					try
					{
						if (dispatcher == null)
							fileStateChange.fireDeferredEvent();
						else
							dispatcher.fireEventsOnDispatchThread(fileStateChange);
					}
					catch (RuntimeException e)
					{
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					}
				}
			}
			try
			{
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
	
	// Services that not every platform has
	
	public ScriptExecutor getScriptExecutor()
	{
		return new ScriptExecutor();
	}
	
	public PowerManager getPowerManager() throws FeatureNotSupportedException
	{
		throw new FeatureNotSupportedException("No power management on this platform");
	}
	
	public FSEventsProcessor getFSEventsProcessor() throws FeatureNotSupportedException
	{
		throw new FeatureNotSupportedException("No file system events on this platform");
	}
	
	/**
	 * Milliseconds since the system started.
	 */
	public long getSystemUptime()
	{
		throw new UnsupportedOperationException("System uptime is not known on this platform");
	}
	
	// The desktop
	
	public abstract EthernetID getEthernetID();
	public abstract String getSystemName();
	public abstract boolean openUrl(URL url);
	public abstract void openInTextEditor(File file);
	
	public void displayPDFFile(File pdfFile)
	{
		try
		{
			openUrl(pdfFile.toURI().toURL());
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}
}
