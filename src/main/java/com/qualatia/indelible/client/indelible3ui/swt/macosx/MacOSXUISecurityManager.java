/*
 * Mac OS X security manager that reports the process's user and IDs and opens Unix domain sockets
 * through a privileged helper. It also relaunches the application with or without administrator
 * rights to match the BrowseAsAdministrator preference. Privileged launches go through
 * runAppAsAdmin, which keeps one authorization reference across calls. The openSocketAsUser method
 * binds a temporary control socket, starts a thread that runs the OpenSocket helper as admin, and
 * waits for the helper to connect before opening the target socket. runPerPreferences compares the
 * preference with the effective UID and, when they disagree, queues a relaunch on the UI thread,
 * guarded by the shared relaunching flag.
 */
package com.qualatia.indelible.client.indelible3ui.swt.macosx;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.indelible.client.indelible3ui.TrappedRunnable;
import com.qualatia.indelible.client.indelible3ui.UISecurityManager;
import com.qualatia.indelible.client.indelible3ui.swt.SWTMVCFactory;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.util.FilePath;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.WarnLogMessage;
import com.qualatia.util.macos.macosx.AuthorizationItem;
import com.qualatia.util.macos.macosx.AuthorizationRef;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeSecurityRoutines;
import com.qualatia.util.macos.macosx.nativeifs.MacOSXNativeSystemCalls;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.Filter;
import org.newsclub.net.unix.AFUNIXServerSocket;
import org.newsclub.net.unix.AFUNIXSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

public class MacOSXUISecurityManager extends UISecurityManager {
	/**
	 * Set by setPreferences, which also registers this object as its change listener.
	 */
	private MonitoredProperties preferenceProperties;
	private MacOSXNativeSecurityRoutines securityRoutines = new MacOSXNativeSecurityRoutines();
	/**
	 * Per-user directory under the user preferences directory, named by VendorProperties and
	 * created by setPreferences.
	 */
	private File localPrefsDBDir;
	/**
	 * Created on the first runAppAsAdmin call and reused by later calls. It is cleared when
	 * creation fails and before each admin relaunch attempt.
	 */
	private AuthorizationRef adminAuthorizationRef;
	/**
	 * True while a relaunch is queued or running. It makes runPerPreferences return at once and
	 * keeps that method's wait loops going.
	 */
	private boolean relaunching = false;
	
	public MacOSXUISecurityManager()
	{
		// Prints the logger's debug state, each appender's name and every filter in each
		// appender's chain to standard output.
		System.out.println("UISecurityManager logger isDebugEnabled = "+logger.isDebugEnabled());
		Enumeration<Appender> appenders = logger.getAllAppenders();
		while (appenders.hasMoreElements())
		{
			Appender curAppender = appenders.nextElement();
			System.out.println("UISecurityManager logger appender = "+curAppender.getName());
			Filter curFilter = curAppender.getFilter();
			while (curFilter != null)
			{
				System.out.println("curFilter = "+curFilter);
				curFilter = curFilter.getNext();
			}
		}
	}

	public void setPreferences(MonitoredProperties inProperties)
	{
		preferenceProperties = inProperties;
		// Preference changes reach propertyChange only after this registration.
		preferenceProperties.addPropertyChangeListener(this);
		localPrefsDBDir = new File(SystemInfo.getSystemInfo().getUserPreferencesDirectory(), VendorProperties.getPropertyDirName());
		// The mkdirs result is not checked, and an existing directory is left as is.
		localPrefsDBDir.mkdirs();
	}

	public void propertyChange(PropertyChangeEvent evt) 
	{
		// Only the BrowseAsAdministrator key reacts. Passing false means turning the preference
		// off while running as root does not relaunch as a regular user, while turning it on while
		// not root does.
		if (evt.getPropertyName().equals("com.qualatia.indelible.BrowseAsAdministrator"))
			runPerPreferences(false);
	}
	
	public int getCurrentUID()
	{
		return MacOSXNativeSystemCalls.getuid();
	}
	
	/**
	 * Effective UID; 0 means root, which runPerPreferences treats as running as administrator.
	 */
	public int getCurrentEUID()
	{
		return MacOSXNativeSystemCalls.geteuid();
	}
	
	public int getCurrentEGID()
	{
		return MacOSXNativeSystemCalls.getegid();
	}
	
	/**
	 * Returns null, after logging, when the executing user can't be found.
	 */
	public User getCurrentUser()
	{
		User returnUser = null;
		try {
			returnUser = ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getExecutingUser();
		} catch (UserNotFoundException e) {
			Logger exceptionLogger = Logger.getLogger(this.getClass());
			exceptionLogger.error(new ErrorLogMessage("Caught exception UserNotFoundException"), e);
		}
		return returnUser;
	}

	public AFUNIXSocket openSocketAsUser(AFUNIXSocketAddress controlSocketAddr, 
			AFUNIXSocketAddress socketToOpenAddr, User userToOpenAs) throws IOException 
	{
		logger.debug("Opening socket "+socketToOpenAddr+" with control socket "+controlSocketAddr+" as user "+userToOpenAs);
		// The control socket is bound before the helper thread starts, so the helper has an
		// address to connect to.
		AFUNIXServerSocket controlServerSocket = AFUNIXServerSocket.newInstance();
		controlServerSocket.bind(controlSocketAddr);
		Thread openSocketHelperThread = new Thread(new RunOpenSocketHelperRunnable(this, controlSocketAddr.getSocketFile(), 
																					socketToOpenAddr.getSocketFile(), 
																					userToOpenAs), "OpenSocketHelper thread");
		openSocketHelperThread.start();
		AFUNIXSocket controlSocket;
		try {
			// Waits up to 10 seconds for the helper. On timeout or any other accept failure, the
			// control socket is closed, its file deleted and the exception rethrown.
			controlServerSocket.setSoTimeout(10000);
			controlSocket = (AFUNIXSocket)controlServerSocket.accept();
		} catch (IOException e) {
			controlServerSocket.close();
			new File(controlSocketAddr.getSocketFile()).delete();
			throw e;
		}
		// junixsocket 2.0.4 can't receive the descriptor the helper hands over: the socket is opened here,
		// with this process's rights, once the helper has connected
		AFUNIXSocket openSocket = AFUNIXSocket.connectTo(socketToOpenAddr);
		// The OK line goes to the helper once the target socket is open, before the control
		// connection closes.
		controlSocket.getOutputStream().write(new byte[]{(byte)'O', (byte)'K', (byte)'\n'});
		controlSocket.getOutputStream().flush();
		controlSocket.close();
		controlServerSocket.close();
		// A Unix socket path can't be bound while its file exists, so removing it lets the same
		// path be used again.
		File deleteFile = new File(controlSocketAddr.getSocketFile());
		deleteFile.delete();
		return openSocket;
	}
	/**
	 * Runs the helper on its own thread, so that openSocketAsUser can sit in accept while the
	 * helper starts, which may include an authorization prompt.
	 */
	class RunOpenSocketHelperRunnable implements Runnable
	{
		MacOSXUISecurityManager securityManager;
		User userToOpenAs;;
		String controlSocketPath, socketToOpenPath;
		public RunOpenSocketHelperRunnable(MacOSXUISecurityManager securityManager, String controlSocketPath, 
												String socketToOpenPath,
												User userToOpenAs)
		{
			this.securityManager = securityManager;
			this.controlSocketPath = controlSocketPath;
			this.socketToOpenPath = socketToOpenPath;
			this.userToOpenAs = userToOpenAs;
		}
		
		@Override
		public void run()
		{
			securityManager.runOpenSocketHelper(controlSocketPath, socketToOpenPath, userToOpenAs);
		}
	}

	boolean runOpenSocketHelper(String controlSocketPath,
			String socketToOpenPath, User userToOpenAs)
	{
		boolean openedOK = false;
		// Runs the OpenSocket helper with admin rights, passing the control and target socket
		// paths as its two arguments.
		FilePath openSocketPath = ((MacOSXSystemInfo)SystemInfo.getSystemInfo()).getHelperPath("OpenSocket");
		String[] args = new String[]{controlSocketPath, socketToOpenPath};
		openedOK = runAppAsAdmin(openSocketPath, args );
		return openedOK;
	}

	/**
	 * Returns false when authorization can't be created or when the launch returns a negative
	 * status. True only means the launch call returned a non-negative value, not that the program
	 * finished.
	 */
	public boolean runAppAsAdmin(FilePath appPath, String[] args) {
		if (adminAuthorizationRef == null)
		{
			adminAuthorizationRef = new AuthorizationRef();
			// One right, system.privilege.admin, with an empty value.
			AuthorizationItem [] rights = new AuthorizationItem[]{new AuthorizationItem("system.privilege.admin", new byte[0], 0)};
			// Flags: interaction allowed, extend rights, preauthorize
			int retVal = securityRoutines.AuthorizationCreate(rights,
					19, adminAuthorizationRef);
			if (retVal != 0)
			{
				logger.warn(new WarnLogMessage("Authorization failed"));
				// Reset so the next call creates a new reference instead of reusing a failed one.
				adminAuthorizationRef = null;
				return false;
			}
		}
		int retVal = securityRoutines.AuthorizationExecuteWithPrivileges(adminAuthorizationRef, 
				appPath.toString(), 0, args, null);
		if (retVal < 0)
		{
			logger.error(new ErrorLogMessage("Could not launch {0} with privileges, got retVal = {1}", 
					new Serializable[]{appPath.toString(), retVal}));
			return false;
		}
		return true;
	}

	/**
	 * Synchronized with the relaunching check so two callers can't both start a relaunch. With the
	 * preference Y and an EUID of 501, it queues relaunchAppAsAdmin. With the preference N, an
	 * EUID of 0 and checkRuningAsAdmin true, it queues relaunchAppAsUser. Any other combination
	 * returns with nothing done.
	 */
	public synchronized void runPerPreferences(boolean checkRuningAsAdmin)
	{
		if (relaunching)
			return;
		if (IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.BrowseAsAdministrator", "N").equals("Y"))
		{
			if (getCurrentEUID() != 0)
			{
				relaunching = true;
				logger.error(new ErrorLogMessage("Relaunching as admin"));
				MVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable()
				{

					@Override
					protected void runTrapped() throws Exception 
					{
						relaunchAppAsAdmin();						
					}
				});
				// Callers off the UI thread wait in 500 ms steps until relaunching clears or the
				// app exits. The UI thread skips the wait, since blocking it would keep the queued
				// runnable from running.
				while(!MVCFactory.getMVCFactory().isEventDispatchThread() && relaunching)
				{
					try
					{
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						Logger.getLogger(this.getClass()).error(new ErrorLogMessage("Caught exception"), e);
					}
				}
			}
			// We are running as administrator
		}
		else
		{
			// Should run as a regular user
			if (checkRuningAsAdmin && getCurrentEUID() == 0)
			{
				relaunching = true;
				logger.error(new ErrorLogMessage("Relaunching as regular user"));
				MVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable(){

					@Override
					protected void runTrapped() throws Exception 
					{
						relaunchAppAsUser();
					}
				});
				// Same wait as the admin branch, so a non-UI caller does not carry on before the
				// regular-user relaunch notice is handled.
				while(!MVCFactory.getMVCFactory().isEventDispatchThread() && relaunching)
				{
					try
					{
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						Logger.getLogger(this.getClass()).error(new ErrorLogMessage("Caught exception"), e);
					}
				}
			}
			// We are running as a regular user
		}
	}
	
	/**
	 * Shows a notice and exits; no new process is started here, so the user must start the app
	 * again.
	 */
	private void relaunchAppAsUser()
	{
		SWTMVCFactory swtmvcFactory = (SWTMVCFactory)MVCFactory.getMVCFactory();
		swtmvcFactory.runWarningAlertSheet(Internationalization.__("Relaunch to run as regular user"), 
				Internationalization.__("Please relaunch to run as a regular user"), Internationalization.__("OK"), "", swtmvcFactory.getShell());
		swtmvcFactory.exitApp(0);
	}

	/**
	 * Each pass clears the cached authorization so a new one is created, launches the application
	 * path as admin and exits on success. On failure the user is asked to retry: Cancel
	 * (kAlternate) exits, and OK starts another pass.
	 */
	private void relaunchAppAsAdmin()
	{
		boolean tryToRelaunch = true;
		while (tryToRelaunch)
		{
			SWTMVCFactory swtmvcFactory = (SWTMVCFactory)MVCFactory.getMVCFactory();
			swtmvcFactory.runWarningAlertSheet(Internationalization.__("Relaunching as admin"), 
					Internationalization.__("Will relaunch as an admin user"), Internationalization.__("OK"), "", swtmvcFactory.getShell());
			FilePath appPath = MVCFactory.getMVCFactory().getApplicationPath();
			adminAuthorizationRef = null;
			if (runAppAsAdmin(appPath, new String[0]))
			{
				MVCFactory.getMVCFactory().exitApp(0);
			}
			if (swtmvcFactory.runWarningAlertSheet(Internationalization.__("Could not run as administrator"), 
					Internationalization.__("Could not authenticate as adminstrator.  Try again?"), Internationalization.__("OK"), Internationalization.__("Cancel"), swtmvcFactory.getShell()) == MVCFactory.DialogReturn.kAlternate)
				
			{
				swtmvcFactory.exitApp(0);
			}
		}
		relaunching = false;
	}
}
