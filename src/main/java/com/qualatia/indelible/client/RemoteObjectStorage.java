/*
 * Connects the client to storage services published in an RMI registry on the local host, at the
 * port from the RegistryPort property, which defaults to 2002. initStorage looks up the
 * LocalSecurityServer, forces authentication for the current user and configures the SASL callback
 * handler. It then looks up the operation-set storage and the execution-plan storage into the
 * inherited static fields. Finally it starts a background thread that runs run(), which calls both
 * storages every 10 seconds until one pass succeeds.
 */
package com.qualatia.indelible.client;

import com.qualatia.indelible.client.executor.LocalSecurityServer;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * RemoteObjectStorage will automatically preauthenticate to the remote LocalSecurityServer
 * object so that when the user tries to use the object storages it has a valid connection.
 */

public class RemoteObjectStorage extends ObjectStorage implements Runnable {

	static Logger logger = Logger.getLogger(RemoteObjectStorage.class);
	public static void initStorage(Properties properties) throws IOException, RemoteException, NotBoundException, UserNotFoundException 
	{
                // A non-numeric port value makes parseInt throw NumberFormatException out of
                // initStorage.
                int registryPort = Integer.parseInt(properties.getProperty("com.qualatia.indelible.client.RegistryPort", "2002"));

		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.2", new Object[]{new Integer(registryPort)}));
		Registry saslRMIRegistry = LocateRegistry.getRegistry("127.0.0.1", registryPort);
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.4"));
		String hostPrefix = "//"+"127.0.0.1"+":"+registryPort;
		LocalSecurityServer lss = (LocalSecurityServer) saslRMIRegistry.lookup(hostPrefix+"/com.qualatia.indelible.client.executor.LocalSecurityServer");
		SystemInfo sysInfo = SystemInfo.getSystemInfo();
		User curUser = sysInfo.getUser();
		lss.getUserPasswordFile(curUser);	// Force authentication for this user
		LocalSecurityServerSASLCBH.setup(lss);	// Configure the client-side callback handler
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.7"));
		operationSetStorage = (OperationSetStorage)saslRMIRegistry.lookup(hostPrefix+"/com.qualatia.indelible.client.executor.BackupSetStorage");
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.9"));
		executionPlanStorage = (ExecutionPlanStorage)saslRMIRegistry.lookup(hostPrefix+"/com.qualatia.indelible.client.executor.ExecutionPlanStorage");
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.11"));

		// The instance holds no state, because the storage fields are static. initStorage returns
		// without waiting for the thread, and the fields are assigned before start, so run sees
		// them.
		Thread preAuthenticate = new Thread(new RemoteObjectStorage(), "Preauthenticate thread");
		preAuthenticate.start();
	}

	@Override
	public void run() {
		boolean success = false;
		// We want to make sure we're authenticated so we'll make some object storage calls
		RemoteException lastException = null;
		int timesReported = 0;
		// Both calls must succeed in the same pass. If the second one fails, the whole pass is
		// retried. Only RemoteException is caught, so any other exception ends the thread.
		while(success == false)
		{
			try
			{
				operationSetStorage.getLastChangedTime();
				logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.13"));
				executionPlanStorage.getLastChangedTime();
				logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.14"));
				success = true;

			}
			catch (RemoteException e)
			{
				// Repeats of the same exception class are throttled. The first failure is logged
				// and the count becomes 1. It climbs on each repeat until it passes 50, then
				// resets to 0 and the exception is logged again, so it appears once every 50
				// attempts. A different exception class resets the count and is logged at once.
				if (lastException != null)
				{
					if (lastException.getClass().equals(e.getClass()))
					{
						timesReported++;
						if (timesReported > 50)
							timesReported = 0;	// Once in awhile print the exception
					}
					else
						timesReported = 0;
				}
				if (timesReported == 0)
				{
					logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.15"), e);
					timesReported++;
					lastException = e;
				}
			}
			if (success == false)
			{
				try {
					// The thread waits 10 seconds between attempts. An interrupt only cuts the
					// wait short and does not stop the loop.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
