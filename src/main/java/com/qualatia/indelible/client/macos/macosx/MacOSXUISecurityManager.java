/*
 * Switches the interface's effective user and group between root and the user it runs as, and
 * keeps a preauthorization file so a later launch can skip the system's admin prompt. The
 * constructor fixes the user to drop to and the group to use as root; setPreferences must come
 * next, since it sets the directory that holds that file. With retention on, validateAuthorization
 * accepts the file when its first line matches the user's password hash; otherwise it asks the
 * system for admin rights and, if retaining, writes the file. A temporary root state blocks the
 * other switches until endTemporaryRun.
 */
package com.qualatia.indelible.client.macos.macosx;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.databackup.UISecurityManager;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.macos.macosx.AuthorizationItem;
import com.qualatia.util.macos.macosx.AuthorizationRef;
import com.qualatia.util.macos.macosx.MacOSXClientFile;
import com.qualatia.util.macos.macosx.MacOSXFileMetaData;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;
import com.qualatia.util.macos.macosx.MacOSXUser;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeSecurityRoutines;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeSystemCalls;

import java.beans.PropertyChangeEvent;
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

public class MacOSXUISecurityManager extends UISecurityManager
{
	/**
	 * effectiveGID holds the effective group at construction and is paired with euid 0 each time
	 * the process is raised to root.
	 */
	private int effectiveUID, effectiveGID;
	/**
	 * User and group the interface drops to when not acting as root; also the owner given to the
	 * preferences directory and the user getCurrentUser returns.
	 */
	private int runAsUID, runAsGID;
	private MonitoredProperties preferenceProperties;
	/**
	 * Set by runAsSystemAdmin and runAsUser so an explicit choice outlasts later changes to the
	 * browse-as-administrator preference; runPerPreferences clears it.
	 */
	private boolean ignorePreferences = false;
	private boolean inTempState = false;
	/**
	 * Saved by temporarilyRunAsSystemAdmin and put back by endTemporaryRun; there is only one
	 * saved set, which is why temporary runs cannot nest.
	 */
	private boolean oldPreferencesState;
	private int oldUID, oldGID;
	private MacOSXNativeSecurityRoutines securityRoutines = new 
		MacOSXNativeSecurityRoutines();
	private File localPrefsDBDir;
	/**
	 * True once validateAuthorization has found a preauthorization or obtained rights;
	 * writePreauthorizationFile writes nothing while it is false.
	 */
	private boolean authorized = false;

	public MacOSXUISecurityManager()
	{
	    // Prints the debug flag, each appender's name and every filter in its chain to standard
	    // output; no state changes.
	    System.out.println("UISecurityManager logger isDebugEnabled = "+logger.isDebugEnabled());
	    Enumeration appenders = logger.getAllAppenders();
	    while (appenders.hasMoreElements())
	    {
	        Appender curAppender = (Appender)appenders.nextElement();
	        System.out.println("UISecurityManager logger appender = "+curAppender.getName());
	        Filter curFilter = curAppender.getFilter();
	        while (curFilter != null)
	        {
	            System.out.println("curFilter = "+curFilter);
	            curFilter = curFilter.getNext();
	        }
	    }
		// Explicit uid and gid properties take precedence only when both are set; each must parse
		// as an integer or the constructor throws NumberFormatException.
		if (System.getProperty("com.qualatia.indelible.uid") != null &&
				System.getProperty("com.qualatia.indelible.gid") != null)
		{
			runAsUID = Integer.parseInt(System.getProperty("com.qualatia.indelible.uid"));
			runAsGID = Integer.parseInt(System.getProperty("com.qualatia.indelible.gid"));
			try {
				// user.name and user.home are reset to that user's values so later code reading
				// them sees the run-as user; if the uid is unknown the trace is printed and both
				// stay unchanged.
				User user = ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getUserInfoForUID(runAsUID);
				System.setProperty("user.name", user.getUserName());
				System.setProperty("user.home", user.getHomeDirectory().getAbsolutePath());
			} catch (UserNotFoundException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// A real user of root with a non-root effective user keeps that effective user as the
			// run-as user. Otherwise the real ids are used: a setuid-root launch by uid 501 has
			// uid 501 and euid 0, giving runAsUID 501.
			if (MacOSXNativeSystemCalls.getuid() == 0 && MacOSXNativeSystemCalls.geteuid() != 0)
			{
				runAsUID = MacOSXNativeSystemCalls.geteuid();
				runAsGID = MacOSXNativeSystemCalls.getegid();
	        }
			else
			{
				runAsUID = MacOSXNativeSystemCalls.getuid();
				runAsGID = MacOSXNativeSystemCalls.getgid();
	        }
		}
		
		// Read before any switch, so it is the group the process started with.
		effectiveGID = MacOSXNativeSystemCalls.getegid();
	}

	@Override
	public void setPreferences(MonitoredProperties inProperties)
	{
		preferenceProperties = inProperties;
		// Registering as listener makes changes to the two keys handled in propertyChange act at
		// once.
		preferenceProperties.addPropertyChangeListener(this);
		// The vendor folder under the user's preferences directory; getPreauthorizationClientFile
		// and checkForPreauthorization use it, so they depend on this call having run.
		localPrefsDBDir = new File(SystemInfo.getSystemInfo().
				getUserPreferencesDirectory(), VendorProperties.getPropertyDirName());
		localPrefsDBDir.mkdirs();
	}
	@Override
	public synchronized void propertyChange(PropertyChangeEvent evt)
	{
		// A change re-applies rights from the preference unless runAsSystemAdmin or runAsUser has
		// taken over.
		if (evt.getPropertyName().equals("com.qualatia.indelible.BrowseAsAdministrator"))
		{
			if (ignorePreferences)
				return;	// Do nothing if we're ignoring the preferences
			setFromPreferences();
		}
		if (evt.getPropertyName().equals("com.qualatia.indelible.client.RetainAuthorization"))
		{
		    // A missing key counts as Y. Turning retention on writes the file for the run-as user
		    // at once, which still needs authorized to be true; turning it off deletes the file.
		    boolean retainAuthorization = preferenceProperties.getProperty("com.qualatia.indelible.client.RetainAuthorization", "Y").equals("Y");
		    if (retainAuthorization)
		    {
		        MacOSXUser ourUser;
		        try
	            {
	                ourUser = (MacOSXUser)((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getUserInfoForUID(runAsUID);
	            } catch (UserNotFoundException e)
	            {
	                Logger exceptionLogger = Logger.getLogger(getClass());
		            exceptionLogger.error("Caught exception UserNotFoundException", e);
	                ourUser = null;
	            }
		        writePreauthorizationFile(ourUser);
		    }
		    else
		        deletePreauthorizationFile();
		}
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.databackup.UISecurityManager#validateAuthorization()
	 */
	@Override
	public void validateAuthorization()
	{
		if (System.getProperty("os.name").equals("Mac OS X"))
		{
			AuthorizationRef authRef = new AuthorizationRef();
			boolean forceRelaunch = true;
			
            // A missing key defaults to Y; the test is endsWith, so any value ending in Y counts
            // as on.
            boolean retainAuthorization = IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.RetainAuthorization", "Y").endsWith("Y");
			logger.debug("retainAuthorization = "+retainAuthorization);
			
            authorized = false;
            
            // Check for preauthorization
            MacOSXUser ourUser;
            try
            {
                // Looked up by the real uid, not runAsUID. With no match ourUser is null, which
                // makes checkForPreauthorization return false and writePreauthorizationFile do
                // nothing.
                ourUser = (MacOSXUser)((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getUserInfoForUID(MacOSXNativeSystemCalls.getuid());
            } catch (UserNotFoundException e)
            {
                Logger exceptionLogger = Logger.getLogger(getClass());
	            exceptionLogger.error("Caught exception UserNotFoundException", e);
                ourUser = null;
            }
            // With retention off, a file left from earlier is deleted so it grants nothing at a
            // later launch.
            if (retainAuthorization)
                authorized = checkForPreauthorization(ourUser);
            else
                deletePreauthorizationFile();
            
            if (!authorized)
            {
                logger.debug("Not preauthorized");
                boolean runningSetUID = false;
                // When started with euid 0, rights are lowered to the real user and group before
                // asking, and raised back afterwards; runningSetUID records which case applied.
                if (MacOSXNativeSystemCalls.geteuid() == 0)
                {
                    System.out.println("runningSetUID - dropping privileges");
                    runningSetUID = true;
                    MacOSXNativeSystemCalls.seteuid(MacOSXNativeSystemCalls.getuid());
                    MacOSXNativeSystemCalls.setegid(MacOSXNativeSystemCalls.getgid());
                }
                
                AuthorizationItem[] rights = {new AuthorizationItem("system.privilege.admin", new byte[]{}, 0)};
                int retVal;

                // Flags: interaction allowed, extend rights, pre-authorize
                retVal = securityRoutines.AuthorizationCreate(rights, 
                        19, 
                        authRef);
                // A nonzero status ends the program, so the code below runs only once rights were
                // granted.
                if (retVal != 0)
                {
                    System.out.println("Authorization failed");
                    System.exit(0);
                }
                if (runningSetUID)
                {
                    System.out.println("resetting to root authorization");
                    // Euid returns to 0 first, so the process has root rights when its effective
                    // group is set back to the one saved at construction.
                    retVal = MacOSXNativeSystemCalls.seteuid(0);
                    System.out.println("seteuid retVal = "+retVal);
                    retVal = MacOSXNativeSystemCalls.setegid(effectiveGID);
                    System.out.println("setegid retVal = "+retVal);
                }
                authorized = true;
                if (retainAuthorization)
                    writePreauthorizationFile(ourUser);
            }
		}
	}
	
	private MacOSXClientFile getPreauthorizationClientFile() throws IOException
	{
	    
	    // The file is the child restartInfo of localPrefsDBDir, resolved through the platform
	    // client-file layer.
	    MacOSXClientFile localPrefsDBDirCF = (MacOSXClientFile)SystemInfo.getSystemInfo().getClientFileForPath(localPrefsDBDir.getAbsolutePath());
	    MacOSXClientFile preAuthorizationClientFile = (MacOSXClientFile) localPrefsDBDirCF.getChild("restartInfo");
	    return preAuthorizationClientFile;
	}
	
	private void writePreauthorizationFile(MacOSXUser ourUser)
	{
	    logger.debug("Writing preAuthorization file");
	    // Writes nothing unless authorization succeeded and the user is known; the debug text says
	    // ourUser == null in either case.
	    if (!authorized || ourUser == null)
	    {
	        logger.debug("ourUser == null");
	        return;
	    }
	    
	    // Root rights are needed to create a root-owned file and set its owner; the finally block
	    // hands back the previous ids even when writing fails.
	    temporarilyRunAsSystemAdmin();
        localPrefsDBDir.mkdirs();
        try
        {
            MacOSXClientFile preAuthorizationClientFile = getPreauthorizationClientFile();

            // The user owns this directory, so remove whatever stands here and create the file
            // afresh without following a link, root's alone (0600) from the start.
            preAuthorizationClientFile.delete();
            BufferedWriter bufWriter = new BufferedWriter(Channels.newWriter(Files.newByteChannel(preAuthorizationClientFile.toPath(), EnumSet.of(StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------"))), Charset.defaultCharset()));
            try
            {
                // The file holds one line: the user's password hash, which
                // checkForPreauthorization compares after trimming.
                bufWriter.write(ourUser.getPasswordHash()+"\n");
            }
            finally
            {
                bufWriter.close();
            }
	        // Make sure the file can only be accessed by root, without following a link put here since
	        Files.setAttribute(preAuthorizationClientFile.toPath(), "unix:mode", 0600, LinkOption.NOFOLLOW_LINKS);
	        // Root ownership together with mode 0600 is exactly what checkForPreauthorization
	        // demands before it reads the file.
	        Files.setAttribute(preAuthorizationClientFile.toPath(), "unix:uid", 0, LinkOption.NOFOLLOW_LINKS);

	        logger.debug("Wrote preauthorization file "+preAuthorizationClientFile);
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
	
	private void deletePreauthorizationFile()
	{
	    // Runs as root because the file is root's; an IOException while locating it is logged and
	    // nothing is deleted.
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

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.databackup.UISecurityManager#runAsSystemAdmin()
	 */
	@Override
	public synchronized void runAsSystemAdmin()
	{
		// Returns at once when already root, leaving ignorePreferences and the effective group as
		// they are.
		if(MacOSXNativeSystemCalls.geteuid() == 0)
			return;
		// If we're in temp state, wait until we get out
		while (inTempState)
			try {
				// wait releases the monitor so endTemporaryRun can run on another thread; an
				// interrupt is swallowed and the loop checks again.
				wait();
			} catch (InterruptedException e) {
			}
		ignorePreferences = true;
		int retVal = MacOSXNativeSystemCalls.seteuid(0);
		retVal = MacOSXNativeSystemCalls.setegid(effectiveGID);
	}

	/* (non-Javadoc)
	 * @see com.qualatia.indelible.databackup.UISecurityManager#runAsUser()
	 */
	@Override
	public synchronized void runAsUser()
	{
		// If we're in temp state, wait until we get out
		while (inTempState)
			try {
				wait();
			} catch (InterruptedException e) {
			}
		ignorePreferences = true;
		// Unlike runAsSystemAdmin there is no early return, so the ids are set even when already
		// in force.
		int retVal = MacOSXNativeSystemCalls.seteuid(runAsUID);
		retVal = MacOSXNativeSystemCalls.setegid(runAsGID);
	}

	@Override
	public synchronized void runPerPreferences()
	{
		// If we're in temp state, wait until we get out
		while (inTempState)
			try {
				wait();
			} catch (InterruptedException e) {
			}
		// Clearing the flag lets later preference changes act again, then rights follow the
		// current preference at once.
		ignorePreferences = false;
		setFromPreferences();
	}
	
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.databackup.UISecurityManager#temporarilyRunAsSystemAdmin()
	 */
	@Override
	public synchronized void temporarilyRunAsSystemAdmin()
	{
		// If we're in temp state, wait until we get out
		while (inTempState)
			try {
				wait();
			} catch (InterruptedException e) {
			}
		// Calls do not nest: a second call waits while inTempState is set, so each must be
		// followed by endTemporaryRun, in a finally block as the file methods here do.
		inTempState = true;
		oldPreferencesState = ignorePreferences;
		ignorePreferences = true;
		// The ids in force now are what endTemporaryRun restores; euid 501 here returns the
		// process to 501 afterwards.
		oldUID = MacOSXNativeSystemCalls.geteuid();
		oldGID = MacOSXNativeSystemCalls.getegid();
		int retVal = MacOSXNativeSystemCalls.seteuid(0);
		retVal = MacOSXNativeSystemCalls.setegid(effectiveGID);
	}
	/* (non-Javadoc)
	 * @see com.qualatia.indelible.databackup.UISecurityManager#endTemporaryRun()
	 */
	@Override
	public synchronized void endTemporaryRun()
	{
		inTempState = false;
		ignorePreferences = oldPreferencesState;
		int retVal = MacOSXNativeSystemCalls.seteuid(oldUID);
		retVal = MacOSXNativeSystemCalls.setegid(oldGID);
		// notifyAll wakes every waiter, since several switching methods may be blocked at once.
		notifyAll();
	}

	/**
	 * Not synchronized and does not consult ignorePreferences. Only the exact value Y raises to
	 * root; a missing key defaults to N, giving the run-as user.
	 */
	public void setFromPreferences()
	{
		String browseAsRootPrefStr = preferenceProperties.getProperty
			("com.qualatia.indelible.BrowseAsAdministrator", "N");
		if (browseAsRootPrefStr.equals("Y"))
		{
			int retVal = MacOSXNativeSystemCalls.seteuid(0);
			retVal = MacOSXNativeSystemCalls.setegid(effectiveGID); 
		}
		else
		{
			int retVal = MacOSXNativeSystemCalls.seteuid(runAsUID);
			retVal = MacOSXNativeSystemCalls.setegid(runAsGID); 
		}
	}

	public int getCurrentEUID() {
		return MacOSXNativeSystemCalls.geteuid(); 
	}
	
	public int getCurrentEGID() {
		return MacOSXNativeSystemCalls.getegid(); 
	}
	
	/**
	 * Returns true only when the file exists, the process is root, the file is root-owned with
	 * mode 0600 and its trimmed first line equals the user's password hash; every other case logs
	 * why and returns false.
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
	        localPrefsDBDirCF = (MacOSXClientFile)SystemInfo.getSystemInfo().getClientFileForPath(localPrefsDBDir.getAbsolutePath());
	        // Root sets these, so a link the user put at this path is not followed
	        Files.setAttribute(localPrefsDBDir.toPath(), "unix:uid", runAsUID, LinkOption.NOFOLLOW_LINKS);	// Owned by the user we run as
	        Files.setAttribute(localPrefsDBDir.toPath(), "unix:mode", 0744, LinkOption.NOFOLLOW_LINKS);	// Only the owner may write
            // Reached only if both attribute changes succeeded, which needs root; an IOException
            // there leaves this null, so the check fails.
            preAuthorizationClientFile = getPreauthorizationClientFile();
        } catch (IOException e1)
        {
            Logger exceptionLogger = Logger.getLogger(getClass());
	            exceptionLogger.error("Caught exception IOException", e1);
        }

	    // Reading is attempted only as root; a process with euid 501 logs its euid and returns
	    // false even when the file would match.
	    if (preAuthorizationClientFile != null && preAuthorizationClientFile.exists() && MacOSXNativeSystemCalls.geteuid() == 0)
	    {
	        try
	        {
    	        MacOSXFileMetaData md = (MacOSXFileMetaData) preAuthorizationClientFile.getMetaData();
    	        // Permissions must be 600, root must own
    	        if (md.getOwnerID() == 0 && md.getAccessMask() == 0600)
    	        {
        	        logger.debug("Reading authorization file");
        	        // OK, file looks correct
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
        	        // An empty file makes readLine return null, so trim throws, and the Throwable
        	        // catch below turns that into false.
        	        authString = authString.trim();
        	        logger.debug("authString read");
        	        if (ourUser.getPasswordHash().equals(authString))
            	        preAuthorized = true;
        	        else
        	            logger.error("Authorization string does not match password hash");
    	        }
    	        else
    	            logger.error("Preauthorization file has wrong owner or access");
	        }
	        catch (Throwable t)
	        {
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
	            logger.debug("effective uid = "+MacOSXNativeSystemCalls.geteuid());
	        logger.debug("pre authorization failed");
	    }
	    return preAuthorized;

	}

    @Override
    public User getCurrentUser()
    {
        try
        {
            // The run-as user, not the real one; null after logging when the uid has no entry.
            return ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getUserInfoForUID(runAsUID);
        } catch (UserNotFoundException e)
        {
            Logger exceptionLogger = Logger.getLogger(getClass());
	            exceptionLogger.error("Caught exception UserNotFoundException", e);
            return null;
        }
    }

}
