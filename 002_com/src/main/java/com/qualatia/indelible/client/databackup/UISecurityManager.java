/*
 * Switches the process's effective user and group IDs between root and the real user, for a
 * process meant to start with root as its effective user. The BrowseAsAdministrator preference
 * drives the switch unless runAsSystemAdmin or runAsUser has pinned a mode. validateAuthorization
 * obtains the admin right through the native authorization API. It can keep that authorization as
 * a root-owned file that holds the user's password hash, so a later start can skip the prompt.
 * setupSecurityManager must run before getSecurityManager. temporarilyRunAsSystemAdmin and
 * endTemporaryRun bracket short root sections, and the other switching methods wait while such a
 * section is open.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.macos.macosx.AuthorizationItem;
import com.qualatia.util.macos.macosx.AuthorizationRef;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXFileMetaData;
import com.qualatia.util.macos.macosx.MacOSXNativeSecurityRoutines;
import com.qualatia.util.macos.macosx.MacOSXNativeSystemCalls;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;
import com.qualatia.util.macos.macosx.MacOSXUser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.EnumSet;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.Filter;

public class UISecurityManager implements PropertyChangeListener
{
	/**
	 * Set by setupSecurityManager; each further call replaces it.
	 */
	static UISecurityManager securityManager;
	private int effectiveUID;
	/**
	 * Effective group captured at construction, and restored whenever root is regained.
	 */
	private int effectiveGID;
	private MonitoredProperties preferenceProperties;
	/**
	 * While true, BrowseAsAdministrator changes leave the IDs alone; runAsSystemAdmin and
	 * runAsUser set it, and runPerPreferences clears it.
	 */
	private boolean ignorePreferences = false;
	/**
	 * True from temporarilyRunAsSystemAdmin until endTemporaryRun; the synchronized switching
	 * methods wait on this object while it holds.
	 */
	private boolean inTempState = false;
	/**
	 * This field and the two after it hold the state that endTemporaryRun puts back.
	 */
	private boolean oldPreferencesState;
	private int oldUID;
	private int oldGID;
	private Logger logger = Logger.getLogger(getClass());
	private MacOSXNativeSecurityRoutines securityRoutines = new MacOSXNativeSecurityRoutines();
	/**
	 * Per-user preferences subfolder that holds the "restartInfo" file.
	 */
	private File localPrefsDBDir;
	/**
	 * Only validateAuthorization sets this; writePreauthorizationFile writes nothing until it is
	 * true.
	 */
	private boolean authorized = false;
	/**
	 * Before anything else, prints the logger's appenders and each appender's filter chain to
	 * standard output.
	 */
	private UISecurityManager(MonitoredProperties inProperties)
	{
        System.out.println("UISecurityManager logger isDebugEnabled = "+logger.isDebugEnabled());
        for (Enumeration appenders = logger.getAllAppenders(); appenders.hasMoreElements();)
        {
            Appender curAppender = (Appender) appenders.nextElement();
            System.out.println("UISecurityManager logger appender = "+curAppender.getName());
            Filter curFilter = curAppender.getFilter();
            while (curFilter != null)
            {
                System.out.println("curFilter = "+curFilter);
                curFilter = curFilter.getNext();
            }
        }


		// Read before any ID change in this class, so it keeps the group the process started with.
		effectiveGID = MacOSXNativeSystemCalls.getegid();
		
		preferenceProperties = inProperties;
		preferenceProperties.addPropertyChangeListener(this);
		localPrefsDBDir = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), VendorProperties.getPropertyDirName());

		localPrefsDBDir.mkdirs();

	}
	
	public static void setupSecurityManager(MonitoredProperties inProperties)
	{
		securityManager = new UISecurityManager(inProperties);
	}

	public static UISecurityManager getSecurityManager()
	{
		if (securityManager == null)
			throw new InternalError("Need to call setupSecurityManager first");
		return securityManager;
	}

	/**
	 * Looks for changes to the preferences
	 */
	public synchronized void propertyChange(PropertyChangeEvent evt)
	{
		// Reapplies the IDs from the preference, except while an explicit mode holds.
		if (evt.getPropertyName().equals("com.qualatia.indelible.BrowseAsAdministrator"))
		{
			if (ignorePreferences)
				return;
			setFromPreferences();
		}
		
		if (evt.getPropertyName().equals("com.qualatia.indelible.client.RetainAuthorization"))
		{
			// A missing preference counts as "Y". Turning it on writes the file, but only once
			// authorized; turning it off removes any stored file.
			boolean retainAuthorization = preferenceProperties.getProperty("com.qualatia.indelible.client.RetainAuthorization", "Y").equals("Y");
			if (retainAuthorization)
			{
				MacOSXUser ourUser;
				try
				{
					ourUser = (MacOSXUser) ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getUserInfoForUID(MacOSXNativeSystemCalls.getuid());
				} catch (UserNotFoundException e1)
				{
					Logger exceptionLogger = Logger.getLogger(getClass());
					exceptionLogger.error("Caught exception UserNotFoundException", e1);
					ourUser = null;
				}
				writePreauthorizationFile(ourUser);
			}
			else
				deletePreauthorizationFile();
		}
	}
	
	
	// Code to authorize administrative mode changes
	public void validateAuthorization()
	{
		// On any other OS nothing happens, and authorized keeps its earlier value.
		if (System.getProperty("os.name").equals("Mac OS X"))
		{
			AuthorizationRef authRef = new AuthorizationRef();
			boolean forceRelaunch = true;
			boolean retainAuthorization = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.RetainAuthorization", "Y").endsWith("Y");
			logger.debug("retainAuthorization = "+retainAuthorization);
			authorized = false;
			MacOSXUser ourUser;
			try
			{
				ourUser = (MacOSXUser) ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getUserInfoForUID(MacOSXNativeSystemCalls.getuid());
			} catch (UserNotFoundException e1)
			{
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception UserNotFoundException", e1);
				ourUser = null;
			}
			// With retention off, any leftover file is removed so a later check cannot accept it.
			if (retainAuthorization)
				authorized = checkForPreauthorization(ourUser);
			else
				deletePreauthorizationFile();
			if (!authorized)
			{
				logger.debug("Not preauthorized");
				/*
				 * Not preauthorized, so the user has to authorize now
				 */
				boolean runningSetUID = false;
				int retVal;

				// An effective UID of 0 means the process started as root. It drops to the real
				// IDs so the authorization prompt runs as the user, and runningSetUID records that
				// root can be regained.
				if (MacOSXNativeSystemCalls.geteuid() == 0)
				{
					System.out.println("runningSetUID - dropping privileges");
					retVal = MacOSXNativeSystemCalls.seteuid(MacOSXNativeSystemCalls.getuid());
					retVal = MacOSXNativeSystemCalls.setegid(MacOSXNativeSystemCalls.getgid());
					runningSetUID = true;
				}

				AuthorizationItem [] rights = new AuthorizationItem[1];
				// One right, with an empty value of length 0.
				rights[0] = new AuthorizationItem("system.privilege.admin", new byte[0], 0);

				// interaction allowed | extend rights | preauthorize
				retVal = securityRoutines.AuthorizationCreate(rights, 19,
						authRef);

				// Any nonzero result ends the process with exit status 0.
				if (retVal != 0)
				{
					System.out.println("Authorization failed");
					System.exit(0);
				}
				// Without a root start, euid 0 cannot be regained, so even a granted authorization
				// ends in SecurityException here.
				if (!runningSetUID)
				{
					logger.error("SETUID not set properly");
					throw new SecurityException("Permissions incorrect");
				}
				System.out.println("resetting to root authorization");
				// Regaining euid 0 works because the saved set-user-ID is still root.
				retVal = MacOSXNativeSystemCalls.seteuid(0);	// Get back to root
				System.out.println("seteuid retVal = "+retVal);
				retVal = MacOSXNativeSystemCalls.setegid(effectiveGID);
				System.out.println("setegid retVal = "+retVal);
				// Set before the write, since writePreauthorizationFile checks it.
				authorized = true;
				if (retainAuthorization)
					writePreauthorizationFile(ourUser);
			}
		}
	}
	
	/**
	 * Resolves "restartInfo" inside the preferences folder; may throw IOException.
	 */
	private MacOSXClientFile getPreauthorizationClientFile() throws IOException
	{
		MacOSXClientFile localPrefsDBDirCF = (MacOSXClientFile) SystemInfo.getSystemInfo().getClientFileForPath(localPrefsDBDir.getAbsolutePath());
		MacOSXClientFile preAuthorizationClientFile = (MacOSXClientFile) localPrefsDBDirCF.getChild("restartInfo");
		return preAuthorizationClientFile;
	}
	/**
	 * Runs as root because the file must end up owned by root; it returns early if not yet
	 * authorized or if the user is unknown.
	 */
	private void writePreauthorizationFile(MacOSXUser ourUser)
	{
		logger.debug("Writing preAuthorization file");
		if (!authorized || ourUser == null)
		{
			logger.debug("ourUser == null");
			return;
		}
		temporarilyRunAsSystemAdmin();
		// Recreates the folder in case it was removed since construction.
		localPrefsDBDir.mkdirs();
		try
		{
			MacOSXClientFile preAuthorizationClientFile = getPreauthorizationClientFile();
			// The user owns this directory, so remove whatever stands here and create the file
			// afresh without following a link, root's alone (0600) from the start.
			preAuthorizationClientFile.delete();
			BufferedWriter authWriter = new BufferedWriter(Channels.newWriter(Files.newByteChannel(preAuthorizationClientFile.toPath(), EnumSet.of(StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------"))), Charset.defaultCharset()));
			authWriter.write(ourUser.getPasswordHash()+"\n");
			authWriter.close();
			// Mode 0600 and owner 0 are exactly what checkForPreauthorization requires before it
			// reads the file.
			Files.setAttribute(preAuthorizationClientFile.toPath(), "unix:mode", 0600, LinkOption.NOFOLLOW_LINKS);
			Files.setAttribute(preAuthorizationClientFile.toPath(), "unix:uid", 0, LinkOption.NOFOLLOW_LINKS);	// Root
			logger.debug("Wrote preauthorization file "+preAuthorizationClientFile);
		} catch (IOException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);

		}
		finally
		{
			// Runs even after an IOException, so the previous IDs come back and waiting threads
			// are woken.
			endTemporaryRun();
		}
	}
	
	/**
	 * Deleting needs root, since the file is owned by root; failures are only logged.
	 */
	private void deletePreauthorizationFile()
	{
		logger.debug("deleting preauthorization file");
		temporarilyRunAsSystemAdmin();
		try
		{
			MacOSXClientFile preAuthorizationClientFile = getPreauthorizationClientFile();
			preAuthorizationClientFile.delete();

		} catch (IOException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
		}
		finally
		{
			endTemporaryRun();
		}
		
	}
	/**
	 * Waits out any temporary section, then pins root; setting ignorePreferences keeps preference
	 * events from switching back.
	 */
	public synchronized void runAsSystemAdmin()
	{
		logger.debug("changing to run as SystemAdmin");
		while(inTempState)
		{
			logger.debug("in temp state - waiting");
			try
			{
				wait();
			} catch (InterruptedException e)
			{
			}
		}
		ignorePreferences = true;
		logger.debug("setting euid to 0, egid to "+effectiveGID);
		int retVal = MacOSXNativeSystemCalls.seteuid(0);
		retVal = MacOSXNativeSystemCalls.setegid(effectiveGID);
	}
	
	/**
	 * Same as runAsSystemAdmin but pins the real user and group.
	 */
	public synchronized void runAsUser()
	{
		logger.debug("Changing to run as user");
		while(inTempState)
		{
			logger.debug("in temp state - waiting");
			try
			{
				wait();
			} catch (InterruptedException e)
			{
			}
		}
		ignorePreferences = true;
		logger.debug("setting euid to "+MacOSXNativeSystemCalls.getuid()+", egid to "+MacOSXNativeSystemCalls.getgid());
		int retVal = MacOSXNativeSystemCalls.seteuid(MacOSXNativeSystemCalls.getuid());
		retVal = MacOSXNativeSystemCalls.setegid(MacOSXNativeSystemCalls.getgid());
	}
	
	/**
	 * Clears the pinned mode and applies the preference at once.
	 */
	public synchronized void runPerPreferences()
	{
		logger.debug("runPerPreferences called");
		while(inTempState)
		{
			try
			{
				wait();
			} catch (InterruptedException e)
			{
			}
		}
		ignorePreferences = false;
		setFromPreferences();
	}
	

	/**
	 * Only one temporary section can be open at a time. Each call must be paired with
	 * endTemporaryRun, in a finally block as the callers here do, or every switching method blocks
	 * for good.
	 */
	public synchronized void temporarilyRunAsSystemAdmin()
	{
		logger.debug("temporarilyRunAsSystemAdmin called");
		while(inTempState)
		{
			logger.debug("in temp state - waiting");
			try
			{
				wait();
			} catch (InterruptedException e)
			{
			}
		}
		inTempState = true;
		oldPreferencesState = ignorePreferences;
		ignorePreferences = true;
		// Saves the current effective IDs, whatever mode is active, so endTemporaryRun returns to
		// exactly that state.
		oldUID = MacOSXNativeSystemCalls.geteuid();
		oldGID = MacOSXNativeSystemCalls.getegid();
		logger.debug("oldUID = "+oldUID+", oldGID = "+oldGID);
		logger.debug("setting euid to "+MacOSXNativeSystemCalls.getuid()+", egid to "+MacOSXNativeSystemCalls.getgid());
		int retVal = MacOSXNativeSystemCalls.seteuid(0);
		retVal = MacOSXNativeSystemCalls.setegid(effectiveGID);
	}

	/**
	 * Puts back the saved IDs and preference flag, then wakes every thread waiting in the
	 * switching methods.
	 */
	public synchronized void endTemporaryRun()
	{
		inTempState = false;
		ignorePreferences = oldPreferencesState;
		logger.debug("endTemporaryRun called - setting euid to "+oldUID+", setting egid to "+oldGID);
		int retVal = MacOSXNativeSystemCalls.seteuid(oldUID);
		retVal = MacOSXNativeSystemCalls.setegid(oldGID);
		notifyAll();
	}
	
	/**
	 * Not synchronized. "Y" gives root with the start-up group; anything else, including a missing
	 * value (default "N"), gives the real IDs.
	 */
	public void setFromPreferences()
	{
		String browseAsRootPrefStr = preferenceProperties.getProperty("com.qualatia.indelible.BrowseAsAdministrator", "N");
		int retVal;

		if (browseAsRootPrefStr.equals("Y"))
		{
			retVal = MacOSXNativeSystemCalls.seteuid(0);
			retVal = MacOSXNativeSystemCalls.setegid(effectiveGID);
		}
		else
		{
			retVal = MacOSXNativeSystemCalls.seteuid(MacOSXNativeSystemCalls.getuid());
			retVal = MacOSXNativeSystemCalls.setegid(MacOSXNativeSystemCalls.getgid());
		}
	}
	
	public int getCurrentEUID()
	{
		return MacOSXNativeSystemCalls.geteuid();
	}
	
	public int getCurrentEGID()
	{
		return MacOSXNativeSystemCalls.getegid();
	}
	
	/**
	 * Logs the lookup failure and returns null when the real UID has no user entry.
	 */
	public User getCurrentUser()
	{
		try
		{
			return ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getUserInfoForUID(MacOSXNativeSystemCalls.getuid());
		} catch (UserNotFoundException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception UserNotFoundException", e);
		}
		return null;
	}
	
	/**
	 * Returns true only when every check passes: the user is known, the file exists, the process
	 * runs as root, the file is owned by 0 with mode exactly 0600, and its trimmed first line
	 * equals the user's password hash. Before the checks, it makes the user the owner of the
	 * folder with mode 0744.
	 */
	boolean checkForPreauthorization(MacOSXUser ourUser)
	{
		MacOSXClientFile preAuthorizationClientFile = null;
		if (ourUser == null)
		{
			logger.debug("ourUser = null");
			return false;
		}
		boolean preAuthorized = false;
		logger.debug("Checking for preauthorization...");
		logger.debug("Checking for prefs dir "+localPrefsDBDir.getAbsolutePath());
		if (!localPrefsDBDir.exists())
		{
			logger.debug("Creating prefs dir "+localPrefsDBDir.getAbsolutePath());
			localPrefsDBDir.mkdirs();
		}

		MacOSXClientFile localPrefsDBDirCF = null;
		try
		{
			logger.debug("Setting permission on prefs dir");

			localPrefsDBDirCF = (MacOSXClientFile) SystemInfo.getSystemInfo().getClientFileForPath(localPrefsDBDir.getAbsolutePath());
			// Root sets these, so a link the user put at this path is not followed
			Files.setAttribute(localPrefsDBDir.toPath(), "unix:uid", MacOSXNativeSystemCalls.getuid(), LinkOption.NOFOLLOW_LINKS); // Set the owner to the user
			Files.setAttribute(localPrefsDBDir.toPath(), "unix:mode", 0744, LinkOption.NOFOLLOW_LINKS);

			preAuthorizationClientFile = getPreauthorizationClientFile();
		} catch (IOException e2)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e2);
		}
		// Root is needed to read a file left at 0600 and owned by root.
		if (preAuthorizationClientFile != null && preAuthorizationClientFile.exists() && MacOSXNativeSystemCalls.geteuid() == 0)
		{
			try
			{
				MacOSXFileMetaData md = (MacOSXFileMetaData) preAuthorizationClientFile.getMetaData();
				// An exact mask match is required, so 0644 or 0400 is also rejected.
				if (md.getOwnerID() == 0 && md.getAccessMask() == 0600)
				{
					logger.debug("Reading authorization file");
					BufferedReader authReader = new BufferedReader(new FileReader(preAuthorizationClientFile));
					String authString;
					try
					{
						authString = authReader.readLine();
					}
					finally
					{
						authReader.close();
					}
					// An empty file makes readLine return null, so trim throws; the Throwable
					// handler below turns that into false.
					authString = authString.trim();
					logger.debug("authString read");
					if (ourUser.getPasswordHash().equals(authString))
						preAuthorized = true;
					else
						logger.error("Authorization string does not match password hash");

				}
				else
				{
					logger.error("Preauthorization file has wrong owner or access");
				}

			}
			catch(Throwable t)
			{
				// Any error, runtime ones included, leaves preAuthorized false.
				logger.error(new ErrorLogMessage("Caught error while reading preauthorization"), t);
				t.printStackTrace();
				preAuthorized = false;
			}

		}
		else
		{
			if (preAuthorizationClientFile == null)
				logger.debug("preAuthorizationClientFile null");
			else if (!preAuthorizationClientFile.exists())
				logger.debug("preauthorization info file "+preAuthorizationClientFile+" does not exist");
			else if (MacOSXNativeSystemCalls.geteuid() != 0)
			{
				logger.debug("effective uid = "+MacOSXNativeSystemCalls.geteuid());
			}
			logger.debug("pre authorization failed");
		}
		return preAuthorized;
	}
	

}
