/*
 * Windows-specific executor services. The class installs the Windows security manager, checks that
 * the registry port is free, starts a local RMI registry there, and sets SASL socket factories for
 * remote objects. It binds the authentication server and the data mover to ports the OS picks. It
 * launches the desktop GUI as the logged-in user, but only when the requesting user has an active
 * GUI session and the app is not already running. Completion messages become tray balloons whose
 * click handler is this object, so a click goes through OnBalloonClick back into launchGUI.
 * registryPort is shared by platformInit, which creates the registry on it, and by
 * getRMIHostPrefix, which builds lookup names for it.
 */
package com.qualatia.indelible.client.executor.windows;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.IndelibleUnicastRemoteObject;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.executor.EventExecutionInitiator;
import com.qualatia.indelible.client.executor.ExecutionEngine;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.executor.ExecutorPlatformSpecific;
import com.qualatia.indelible.client.executor.ExecutorSecurityManager;
import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedWithErrorsMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorageIF;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.indeliblefs.datamover.DataMoverReceiver;
import com.qualatia.indelible.indeliblefs.datamover.DataMoverSource;
import com.qualatia.indelible.indeliblefs.security.EntityAuthenticationFirehoseServer;
import com.qualatia.indelible.indeliblefs.security.EntityAuthenticationServerCore;
import com.qualatia.indelible.server.DestinationType;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.FatalLogMessage;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.mail.SMTPMailAccount;
import com.qualatia.util.windows.BalloonClickEvent;
import com.qualatia.util.windows.WindowsProcess;
import com.qualatia.util.windows.WindowsShell;
import com.qualatia.util.windows.WindowsUser;
import com.qualatia.util.windows.nativeifs.WindowsProcessNative;

import garnono.sasl.rmi.SaslClientSocketFactory;
import garnono.sasl.rmi.SaslServerSocketFactory;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import org.apache.log4j.Logger;

public class WindowsExecutorPlatformSpecific extends ExecutorPlatformSpecific implements BalloonClickEvent
{
	/**
	 * Read once per instance from client preferences, with a default of 2002. A non-numeric
	 * setting makes Integer.parseInt throw NumberFormatException, so construction fails.
	 */
	private int registryPort = 
			Integer.parseInt(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.client.RegistryPort",
			"2002"));
		
	public WindowsExecutorPlatformSpecific()
	{
		// The security manager is installed at construction, before any init or GUI launch, so
		// later user checks use the Windows implementation.
		ExecutorSecurityManager.initExecutorSecurityManager(new WindowsExecutorSecurityManager());
	}

	@Override
	public ExecutionEngine createExecutionEngine(ExecutionPlanStorageIF inEPS,
			ExecutorControl executorControl) {
		return new WindowsExecutionEngine(inEPS, executorControl);
	}

	@Override
	public boolean launchGUI(User userSelecting) 
	{
	    // Only users with a live GUI session qualify. A request from a user who is not logged in
	    // ends in the logged refusal at the bottom.
	    User activeGUIUsers[] = SystemInfo.getSystemInfo().getActiveGUIUsers();
	    boolean userActive = false;
	    for (int curUserNum = 0; curUserNum < activeGUIUsers.length; curUserNum++)
	    {
	        // The loop keeps scanning after a match; userActive only records whether any entry
	        // equals the requester. An empty array leaves it false.
	        if (userSelecting.equals(activeGUIUsers[curUserNum]))
	            userActive = true;
	    }
	    if (userActive)
	    {
	        try
	        {
	            String pathBuffer = getGUIAppPath();
	            // A missing path is turned into an IOException so it takes the catch block's
	            // log-and-return-false path.
	            if (pathBuffer == null)
	                throw new IOException("Cannot get Application Path");
	            
	            WindowsProcessNative wpn = new WindowsProcessNative();
	            // A GUI that is already running is not started twice; the method reports false,
	            // the same result as a failure.
	            if (wpn.IsAppRuning(pathBuffer))
	                return false;
	            
	            String appArgs[] = new String[1];
	            appArgs[0] = pathBuffer;
	            // Impersonation makes the new process start under the logged-in user's identity
	            // rather than the executor's.
	            wpn.ImpersonateCurrentUser();
	            try
	            {
	                Runtime.getRuntime().exec(appArgs);
	            }
	            finally
	            {
	                // Reverting in finally keeps the executor thread from staying impersonated
	                // even when exec throws.
	                wpn.RevertToSelf();
	            }
	            
	            // true only means exec returned; the GUI's own startup is not checked.
	            return true;
	        }
	        catch (IOException e)
	        {
	            Logger.getLogger(getClass()).error(new ErrorLogMessage("Error launching GUI.", userSelecting));
	            return false;
	        }
	    }
	    Logger.getLogger(getClass()).error(new ErrorLogMessage("The user ({0}) who launched or scheduled the backup is not logged in - not launching GUI for security reasons", userSelecting));
	    return false;
	}

	@Override
	protected void platformInit()
	{
		// On Windows, we need to make sure the RMI port isn't in use before we initialize the registry
        try
        {
        	
        	// The application path is looked up only to confirm it is configured; without it the
        	// executor exits with -1.
        	String appPath =  SystemInfo.getSystemInfo().getApplicationPath("com.qualatia.indelible.client.guiAppPath", VendorProperties.getVendorName(),
        	                                                                VendorProperties.getAppTitle());
        	if (appPath == null)
        	{
        		logger.fatal(new FatalLogMessage("Error - The Application path must be set in the registry by the installer or you must pass it as a property to the executer."));
        		System.exit(-1);
        	}
            // A successful connect means something already listens on the registry port, so the
            // executor exits. A refused connection throws IOException, which is the normal case
            // and is logged at debug level below.
            Socket registryTestSocket = new Socket("127.0.0.1", registryPort);
            if (registryTestSocket != null)
            {
                logger.fatal(new FatalLogMessage("Registry port "+registryPort+" is already in use"));
                System.exit(-1);
            }
            registryTestSocket.close();
        }
        catch (IOException e)
        {
            logger.debug(new DebugLogMessage("Caught expected IOException"), e);
        }

        try
        {
            // createRegistry binds the port inside this JVM. If it fails, for example because the
            // port was taken between the probe and here, the executor exits with -1.
            defaultRegistry = LocateRegistry.createRegistry(registryPort);
        }
        catch (RemoteException e)
        {
        	logger.fatal(new FatalLogMessage("Could not create default registry"));
        	System.exit(-1);
        }
        logger.info(new InfoLogMessage(Internationalization.__("Indelible registry started on port {0,number,######}"), new Serializable[]{new Integer(registryPort)}));
        logger.debug(new DebugLogMessage("Binding {0}", new Serializable[]{"LocalSecurityServer"}));
        // The default socket factories set here apply to remote objects exported afterwards, so
        // platformInit must run before any export that should use SASL.
        IndelibleUnicastRemoteObject.setDefaultCSF(new SaslClientSocketFactory());
        IndelibleUnicastRemoteObject.setDefaultSSF(new SaslServerSocketFactory());

	}

    @Override
    protected void setLocalEntityAuthenticationServerCore(
            EntityAuthenticationServerCore localSecurityServer) throws IOException
    {
        logger.error("localSecurityServer ID = "+localSecurityServer.getEntityID());
        // An unspecified address with port 0 lets the OS pick a free port on all interfaces, so
        // the authentication server does not collide with the registry port.
        InetSocketAddress ourSecurityServerAddr = new InetSocketAddress(0);
        localEntityAuthenticationServer = new EntityAuthenticationFirehoseServer(localSecurityServer, ourSecurityServerAddr);
        
    }

    @Override
    public FastStartManager createFastStartManager(
            EventExecutionInitiator eventExecutionInitiator) throws FeatureNotSupportedException
    {
        // Fast start is not available on this platform; callers get the exception instead of a
        // manager.
        throw new FeatureNotSupportedException("Not supported yet");
    }

    @Override
    public String getRMIHostPrefix()
    {
        return "//127.0.0.1:"+registryPort+"/";
    }

    @Override
    public DestinationType[] getSupportedDestinationTypes()
    {
    	// Only these three destination kinds are reported as usable by this executor.
    	return new DestinationType[]{DestinationType.kVolumeDestination, DestinationType.kIndelibleServerDestination, DestinationType.kIndelibleCloudDestination};
    }

    @Override
    public void setupExecutorDataMover() throws IOException
    {
        // The receiver and the source share the ObjectStorage OID factory. The source is given an
        // unspecified address and port 0, so the OS chooses where it listens.
        DataMoverReceiver.init(ObjectStorage.getOIDFactory());
        DataMoverSource.init(ObjectStorage.getOIDFactory(),
                new InetSocketAddress(0), null);    
    }

    @Override
    public SMTPMailAccount[] getMailAccountsForUser(User user)
    {
        // No mail accounts are looked up on this platform; callers receive null rather than an
        // empty array.
        return null;
    }

    @Override
    public void sendUserNotification(CompletedMessage completedMessage)
    {
        // Passing this as the click handler means a click on the balloon runs OnBalloonClick and
        // offers the GUI to the logged-in user. The last ShowBalloon argument is false here and
        // true in each show...Notification method below.
        WindowsShell shellNotification = new WindowsShell(this);
        shellNotification.ShowBalloon(Internationalization.__("Notification"), completedMessage.toString(), WindowsShell.BalloonIcon.Info, false);        
    }

    @Override
    protected void showBackupCompletedSuccessfullyNotification(
            BackupCompletedSuccessfullyMessage message)
    {
        WindowsShell shellNotification = new WindowsShell(this);
        shellNotification.ShowBalloon(Internationalization.__("Backup Completed Successfully"), message.toString(), WindowsShell.BalloonIcon.Info, true);
    }

    @Override
    protected void showBackupStoppedNotification(
            BackupCompletedWithErrorsMessage message)
    {
        WindowsShell shellNotification = new WindowsShell(this);
        // A backup stopped by the user uses the Info icon, while the runs that completed with
        // errors use the Error icon.
        shellNotification.ShowBalloon(Internationalization.__("Backup Stopped by User"), message.toString(), WindowsShell.BalloonIcon.Info, true);
    }

    @Override
    protected void showSynchronizationCompletedWithErrorsNotification(
            SynchronizationCompletedWithErrorsMessage message)
    {
        WindowsShell shellNotification = new WindowsShell(this);
        // Outcomes with errors get the Error icon; successful ones use Info.
        shellNotification.ShowBalloon(Internationalization.__("Synchronization Completed With Errors"), message.toString(), WindowsShell.BalloonIcon.Error, true);
    }

    @Override
    protected void showSynchronizationCompletedSuccessfullyNotification(
            SynchronizationCompletedSuccessfullyMessage message)
    {
        WindowsShell shellNotification = new WindowsShell(this);
        shellNotification.ShowBalloon(Internationalization.__("Synchronization Completed Successfully"), message.toString(), WindowsShell.BalloonIcon.Info, true);
    }

    @Override
    protected void showRestoreCompletedWithErrorsNotification(
            RestoreCompletedWithErrorsMessage message)
    {
        WindowsShell shellNotification = new WindowsShell(this);
        shellNotification.ShowBalloon(Internationalization.__("Restore Completed With Errors"), message.toString(), WindowsShell.BalloonIcon.Error, true);
    }

    @Override
    protected void showRestoreCompletedSuccessfullyNotification(
            RestoreCompletedSuccessfullyMessage message)
    {
        WindowsShell shellNotification = new WindowsShell(this);
        shellNotification.ShowBalloon(Internationalization.__("Restore Completed Successfully"), message.toString(), WindowsShell.BalloonIcon.Info, true);
    }

    @Override
    protected void showBackupCompletedWithErrorsNotification(
            BackupCompletedWithErrorsMessage message)
    {
        WindowsShell shellNotification = new WindowsShell(this);
        shellNotification.ShowBalloon(Internationalization.__("Backup Completed With Errors"), message.toString(), WindowsShell.BalloonIcon.Error, true);        
    }

    @Override
    public String getGUIAppPath()
    {
        String appPath =  SystemInfo.getSystemInfo().getApplicationPath("com.qualatia.indelible.client.guiAppPath", VendorProperties.getVendorName(),
                VendorProperties.getAppTitle());
        if (appPath == null)
            return null;
        // For example, an application path of C:\Apps\Tool and a title of Tool give
        // C:\Apps\Tool\Tool.exe. An unknown path returns null, which launchGUI reports as a
        // failure.
        return appPath+"\\"+VendorProperties.getAppTitle()+".exe";
    }

    public void OnBalloonClick()
    {
        WindowsProcess wp = new WindowsProcess();
        // TODO - check to make sure we're not logged in as System
        String userName = wp.GetLoggedInUser();
        // launchGUI re-checks that this user has an active GUI session, so a name that matches no
        // active session launches nothing.
        launchGUI(new WindowsUser(userName));
    }
}
