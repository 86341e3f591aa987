/*
 * Connects the client to a local executor over RMI and fills the storage handles from it.
 * initStorage looks up ExecutorControl in the registry on the loopback address and prepares SASL
 * authentication with the executor's local security server for the current user. It then fetches
 * each storage, wraps the file operation queue storage in a proxy and installs a client OID
 * factory for MediaSet. Last, it starts a background thread running run(), which keeps probing
 * three storages until all of them answer.
 */
package com.qualatia.indelible.client.objectstorage;

import com.qualatia.indelible.client.LocalSecurityServerSASLCBH;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.executor.LocalSecurityServer;
import com.qualatia.indelible.client.mediasets.MediaSet;
import com.qualatia.indelible.oid.ClientObjectIDFactory;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.User;
import com.qualatia.util.exceptions.UserNotFoundException;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RemoteObjectStorage extends ObjectStorage implements Runnable
{

    public static void initStorage(Properties properties) throws IOException, RemoteException, NotBoundException, UserNotFoundException
	{
		// The port comes from the RegistryPort property and defaults to 2002; a non-numeric value
		// throws NumberFormatException.
		int registryPort = Integer.parseInt(properties.getProperty("com.qualatia.indelible.client.RegistryPort", "2002"));
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.2", new Serializable[]{new Integer(registryPort)}));
		Registry saslRMIRegistry = LocateRegistry.getRegistry("127.0.0.1", registryPort);
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.4"));
		
		String hostPrefix = "//127.0.0.1:" + registryPort;
		ExecutorControl ec = (ExecutorControl)saslRMIRegistry.lookup(hostPrefix + "/com.qualatia.indelible.client.executor.ExecutorControl");
		LocalSecurityServer lss = ec.getLocalSecurityServer();
		SystemInfo sysInfo = SystemInfo.getSystemInfo();
		User curUser = sysInfo.getUser();
		// The current user's password file is requested before LocalSecurityServerSASLCBH is set
		// up with the same security server, and both steps happen before any storage is fetched.
		lss.getUserPasswordFile(curUser);
		LocalSecurityServerSASLCBH.setup(lss);
		
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.7"));
		
		
		operationSetStorage = ec.getOperationSetStorage();
		
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.9"));
		executionPlanStorage = ec.getExecutionPlanStorage();
		
		logger.debug(new DebugLogMessage("Binding MediaSetStorage"));
		mediaSetStorage = ec.getMediaSetStorage();
		
		logger.debug(new DebugLogMessage("Binding RuleSetStorage"));
		ruleSetStorage = ec.getRuleSetStorage();
		
		logger.debug(new DebugLogMessage("Binding QueueStorage"));
		queueStorage = ec.getQueueStorage();
		
        inventoryStorage = ec.getInventoryStorage();
        
        fileOperationQueueStorage = new RemoteFileOperationQueueStorageProxy(ec.getRemoteFileOperationQueueStorage());
        
        // MediaSet receives the same factory instance, so media sets and this storage draw IDs
        // from one remote supplier.
        oidFactory = new ClientObjectIDFactory(ec.getRemoteOIDSupplier());
        MediaSet.setOIDFactory(oidFactory);
		logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.11"));
		
		// The probe runs on its own thread, so initStorage returns without waiting for the
		// storages to respond.
		Thread preAuthenticate = new Thread(new RemoteObjectStorage(), "Preauthenticate thread");
		preAuthenticate.start();
	}
	
    /**
     * Assigned in the static initializer below, which runs at class initialization before
     * initStorage or run can use it.
     */
    static Logger logger;
	
	public void run()
	{
		boolean success = false;
		RemoteException lastException = null;
		int timesReported = 0;
		while (!success)
		{
			try{

				operationSetStorage.getLastChangedTime();
				logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.13"));
				
				executionPlanStorage.getLastChangedTime();
				logger.debug(new DebugLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.14"));

				mediaSetStorage.getLastChangedTime();
				logger.debug(new DebugLogMessage("MediaSetStorage bound successfully"));

				success = true;
			}catch (RemoteException e)
			{
				// Repeated failures of the same exception class are throttled. The first is
				// logged; later ones push timesReported from 2 up to 51, where it resets to 0 and
				// logs again. A lasting failure is therefore reported once per 50 attempts,
				// roughly every 500 seconds given the 10-second sleep. A failure of a different
				// class is logged at once.
				if (lastException != null && lastException.getClass().equals(e.getClass()))
				{
					timesReported++;
					if (timesReported > 50)
						timesReported = 0;
				}
				else
					timesReported = 0;

				if (timesReported == 0)
				{
					logger.error(new ErrorLogMessage("com.qualatia.indelible.client.logMessages", "RemoteObjectStorage.15"), e);
					timesReported++;
					lastException = e;
				}
			}

			if (!success)
			{
				try {
					// Interruption is ignored, so the thread keeps retrying until all three probes
					// succeed.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					// keep retrying
				}
			}
		}
	}
    
    static 
    {
    	logger = Logger.getLogger(RemoteObjectStorage.class);
    }
}
