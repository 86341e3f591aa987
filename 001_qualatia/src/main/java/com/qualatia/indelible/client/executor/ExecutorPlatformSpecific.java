/*
 * Picks and caches one platform-specific executor helper per JVM, chosen from the reported
 * operating system and built by reflection through a public no-argument constructor. Subclasses
 * supply the engine and fast-start factories, GUI launch, mail accounts, destination types and
 * data-mover setup. This base holds the logger, RMI registry and local entity authentication
 * server that those subclasses and the execution engines share. Completion messages enter through
 * sendUserNotification, which tests each message's runtime type and routes it to the matching
 * abstract show method. The registry field is only read here, so a subclass must assign it before
 * anything binds to it.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedWithErrorsMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorageIF;
import com.qualatia.indelible.client.objectstorage.FastStartManager;
import com.qualatia.indelible.indeliblefs.security.EntityAuthenticationFirehoseServer;
import com.qualatia.indelible.indeliblefs.security.EntityAuthenticationServerCore;
import com.qualatia.indelible.server.DestinationType;
import com.qualatia.util.OSType;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.FeatureNotSupportedException;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.mail.SMTPMailAccount;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.rmi.AlreadyBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;

import org.apache.log4j.Logger;

public abstract class ExecutorPlatformSpecific
{
	/**
	 * Lazily created singleton: it stays null until the first successful getPlatformSpecific call
	 * and is not replaced after that.
	 */
	private static ExecutorPlatformSpecific myPlatformSpecific = null;
	
	/**
	 * Synchronized so that concurrent first callers cannot build two instances; later calls just
	 * return the cached object.
	 */
	public static synchronized ExecutorPlatformSpecific getPlatformSpecific() {
		String className = null;

		Logger logger = Logger.getLogger(SystemInfo.class);
		if (myPlatformSpecific == null) {

			// Three independent checks map the OS type to a subclass name. An OS that matches none
			// of them leaves className null, so Class.forName throws and the catch below turns
			// that into the InternalError.
			if (SystemInfo.getSystemInfo().getOSType() == OSType.kWindows)
			{
				className = "com.qualatia.indelible.client.executor.windows.WindowsExecutorPlatformSpecific";
			}
			if (SystemInfo.getSystemInfo().getOSType() == OSType.kMacOSX)
			{
				className = "com.qualatia.indelible.client.executor.macosx.MacOSXExecutorPlatformSpecific";
			}
			if (SystemInfo.getSystemInfo().getOSType() == OSType.kLinux)
			{
				className = "com.qualatia.indelible.client.executor.linux.LinuxExecutorPlatformSpecific";
			}
			try
			{
				// Loading by name means no platform subclass is referenced at compile time. The
				// chosen class must have a public no-argument constructor and must extend this
				// class, or the cast below fails.
				Class systemInfoClass = Class.forName(className);						
				Class constructorArgClasses[] = {};
				Constructor systemInfoConstructor = systemInfoClass.getConstructor(constructorArgClasses);
				Object constructorArgs[] = {};
				myPlatformSpecific = (ExecutorPlatformSpecific) systemInfoConstructor.newInstance(constructorArgs);
			} catch (Exception e)
			{
				// Any reflection failure, including an exception from the subclass constructor, is
				// logged and rethrown as InternalError. The field then stays null, so the next
				// call tries again.
				e.printStackTrace();
				logger.error(new ErrorLogMessage(
						"Caught exception creating SystemInfo"),
						e);
				throw new InternalError("Caught exception creating SystemInfo");

			}
		}
		if (myPlatformSpecific == null)
			throw new InternalError("System type is unknown");

		return myPlatformSpecific;
	}
	protected abstract void platformInit() throws RemoteException;

	protected Logger logger;
	/**
	 * Registry that subclasses export into. This class never assigns it, so it is null until a
	 * subclass sets it.
	 */
	protected Registry defaultRegistry;
	/**
	 * Authentication server whose first listen address the execution engines pass to their
	 * sub-processes. It is set by subclasses, never by this class.
	 */
	protected EntityAuthenticationFirehoseServer localEntityAuthenticationServer;

	/**
	 * @return the localEntityAuthenticationServer
	 */
	public EntityAuthenticationFirehoseServer getLocalEntityAuthenticationServer() {
		return localEntityAuthenticationServer;
	}
	/**
	 * @param localEntityAuthenticationServerCore the core for the localEntityAuthenticationServer
	 */
	protected abstract void setLocalEntityAuthenticationServerCore(EntityAuthenticationServerCore localEntityAuthenticationServerCore) throws IOException;

	public ExecutorPlatformSpecific()
	{
		// Built from getClass(), so log output is filed under the concrete platform subclass
		// rather than this base class.
		logger = Logger.getLogger(getClass());
	}

	public abstract ExecutionEngine createExecutionEngine(ExecutionPlanStorageIF executionPlanStorageIF, ExecutorControl executorControl);

	public abstract FastStartManager createFastStartManager(
			EventExecutionInitiator executor) throws FeatureNotSupportedException;
	
	public abstract boolean launchGUI(User currentUser);
	
	public abstract String getRMIHostPrefix();
	
	/**
	 * Throws NullPointerException if defaultRegistry has not been set yet, and
	 * AlreadyBoundException if the key is already bound.
	 */
	protected void bindToDefaultRegistry(String key, Remote thingToBind) throws RemoteException, AlreadyBoundException
	{
		
		defaultRegistry.bind(key, thingToBind);
	}
	
	/**
	 * @return the defaultRegistry
	 */
	public Registry getDefaultRegistry() {
		return defaultRegistry;
	}
	/**
	 * Gets the app path for the GUI app
	 */
	public abstract String getGUIAppPath();
	
	/**
	 * The destination types supported on this platform
	 */
	public abstract DestinationType[] getSupportedDestinationTypes();

	public abstract void setupExecutorDataMover() throws IOException;
	
	/**
	 *  Reads the mail accounts configured for use on this platform for the given user
	 */
	public abstract SMTPMailAccount [] getMailAccountsForUser(User u); 
	
	protected abstract void showBackupCompletedSuccessfullyNotification(BackupCompletedSuccessfullyMessage completedMessage);

	protected abstract void showBackupStoppedNotification(BackupCompletedWithErrorsMessage completedMessage);

	protected abstract void showSynchronizationCompletedWithErrorsNotification(
			SynchronizationCompletedWithErrorsMessage completedMessage);

	protected abstract void showSynchronizationCompletedSuccessfullyNotification(
			SynchronizationCompletedSuccessfullyMessage completedMessage);

	protected abstract void showRestoreCompletedWithErrorsNotification(
			RestoreCompletedWithErrorsMessage completedMessage);

	protected abstract void showRestoreCompletedSuccessfullyNotification(
			RestoreCompletedSuccessfullyMessage completedMessage);

	protected abstract void showBackupCompletedWithErrorsNotification(
			BackupCompletedWithErrorsMessage completedMessage);

	/**
	 * The instanceof tests are independent rather than else-if. A message type that none of them
	 * matches produces no notification.
	 */
	public void sendUserNotification(CompletedMessage completedMessage) {
		if (completedMessage instanceof BackupCompletedSuccessfullyMessage)
		{
			BackupCompletedSuccessfullyMessage completedBackupMessage = (BackupCompletedSuccessfullyMessage)completedMessage;
			showBackupCompletedSuccessfullyNotification(completedBackupMessage);
		}
		if (completedMessage instanceof BackupCompletedWithErrorsMessage)
		{
			BackupCompletedWithErrorsMessage completedBackupMessage = (BackupCompletedWithErrorsMessage)completedMessage;
			// Only a backup that counted no errors and was aborted is shown as stopped. Anything
			// else here is shown as completed with errors: for example, 0 errors and not aborted,
			// or 3 errors and aborted, both take the errors branch.
			if (completedBackupMessage.getNumberOfErrors() <= 0 && completedBackupMessage.wasAborted())
			{
				showBackupStoppedNotification(completedBackupMessage);
			}
			else
			{
				showBackupCompletedWithErrorsNotification(completedBackupMessage);
			}
		}
		if (completedMessage instanceof RestoreCompletedSuccessfullyMessage)
		{
			RestoreCompletedSuccessfullyMessage completedRestoreMessage = (RestoreCompletedSuccessfullyMessage)completedMessage;
			showRestoreCompletedSuccessfullyNotification(completedRestoreMessage);
		}
		if (completedMessage instanceof RestoreCompletedWithErrorsMessage)
		{
			RestoreCompletedWithErrorsMessage completedRestoreMessage = (RestoreCompletedWithErrorsMessage)completedMessage;
			showRestoreCompletedWithErrorsNotification(completedRestoreMessage);
		}
		if (completedMessage instanceof SynchronizationCompletedSuccessfullyMessage)
		{
			SynchronizationCompletedSuccessfullyMessage completedSynchronizeMessage = (SynchronizationCompletedSuccessfullyMessage)completedMessage;
			showSynchronizationCompletedSuccessfullyNotification(completedSynchronizeMessage);
		}
		if (completedMessage instanceof SynchronizationCompletedWithErrorsMessage)
		{
			SynchronizationCompletedWithErrorsMessage completedSynchronizeMessage = (SynchronizationCompletedWithErrorsMessage)completedMessage;
			showSynchronizationCompletedWithErrorsNotification(completedSynchronizeMessage);
		}
	
	}
}
