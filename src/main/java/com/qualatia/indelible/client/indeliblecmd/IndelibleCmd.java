/*
 * Command-line entry that parses dash-prefixed options and initializes client preferences and
 * log4j logging. It then connects to remote object storage, retrying without limit, and looks up
 * the executor control through a local RMI registry. From the options it builds a backup or
 * synchronization set, wraps it in the matching execution action, appends that action to a new
 * immediate execution plan, marks the plan ready and stores it. The options table is filled first
 * and is read later by buildOperationSet and buildDestination. A fatal failure before the plan is
 * created is logged, and the constructor returns without storing a plan.
 */
package com.qualatia.indelible.client.indeliblecmd;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalBackupDest;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.SynchronizationExecutionAction;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.client.objectstorage.RemoteObjectStorage;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupDestOption;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.ClientFile;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;
import garnono.sasl.security.Sasl;

import java.io.File;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class IndelibleCmd 
{
	Logger logger;
	ExecutorControl executorControl;
	/**
	 * Maps each option name, without its dash, to a Vector of the values that followed it. A flag
	 * with no values maps to an empty Vector, so presence is tested with get(...) != null.
	 */
	Hashtable	options;
	public static void main(String[] args)
	{
		// All the work happens in the constructor, and the instance is not kept.
		new IndelibleCmd(args);
	}


	public IndelibleCmd(String[] args) 
	{
		logger = Logger.getLogger(IndelibleCmd.class);
		setOptions(args);

		try {
			// The anonymous checker reports every thread as the dispatch thread, so preference
			// code runs inline. Its deferred-event path throws if it is ever reached.
			IndelibleClientPreferences.initProperties(new CheckCorrectDispatchThread()
			{

				public void fireEventsOnDispatchThread(DeferredEventProcessor processor) 
				{
					throw new InternalError("Should not be called");					
				}

				public boolean isEventDispatchThread() 
				{
					return true;
				}
				
			});
		} catch (IOException e1) {
			logger.fatal("IndelibleClientPreferences init failed", e1);
			return;
		}
		Properties clientProperties = IndelibleClientPreferences.getProperties();
		PropertyConfigurator.configure(clientProperties);	
		// -verbose or -v sets only this class's logger to DEBUG; otherwise it is set to WARN.
		// Either way this overrides the level the properties just configured for it.
		if (options.get("verbose") != null || options.get("v") != null)
			logger.setLevel(Level.DEBUG);
		else
			logger.setLevel(Level.WARN);
		// The SASL callback handler and factories are installed before the storage connection and
		// the registry lookup below.
		System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");
		Sasl.setSaslServerFactory(new ServerFactory());
		Sasl.setSaslClientFactory( new ClientFactory() );
		boolean connectionEstablished = false;
		// There is no attempt limit, so an unreachable storage keeps the command here. An
		// interrupt during the sleep is swallowed and the loop goes on.
		while (!connectionEstablished)
		{
			try
			{
				logger.debug("Connection to RemoteObjectStorage");
				RemoteObjectStorage.initStorage(clientProperties);
				connectionEstablished = true;
			}
			catch (Exception e)
			{
				logger.warn("Connection to RemoteObjectStorage failed, retrying", e);
				// keep retrying, once a second, until the storage is reachable
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e1)
				{
				}
			}
		}
		
		logger.debug("Setting up operation set and execution plan storage");
		// The operation set storage is fetched here, before buildOperationSet uses it in
		// synchronize mode.
		ObjectStorage.getOperationSetStorage();
		ExecutionPlanStorage eps = ObjectStorage.getExecutionPlanStorage();
		
		int executorStatus = 0;
		try 
		{
			setupExecutorControl(clientProperties);
		} 
		catch (RemoteException e2) 
		{
			logger.fatal("setupExecutorControl failed", e2);
			return;
		} 
		catch (NotBoundException e2) 
		{
			logger.fatal("setupExecutorControl failed", e2);
			return;
		}
		try 
		{
			executorStatus = executorControl.registrationStatus();
		} 
		catch (RemoteException e2) 
		{
			logger.fatal("getExecutorStatus failed", e2);
			return;
		}
		try 
		{
			// Status 0 leads to a trial request; any other value goes on without one.
			switch (executorStatus)
			{
			case 0:
				executorControl.requestTrial();
				logger.info("Registered for trial period");
				break;
			default:
			}
		} 
		catch (RemoteException e2) 
		{
			logger.fatal("getExecutorStatus failed", e2);
			return;
		} 
		catch (IOException e2) 
		{
			logger.fatal("getExecutorStatus failed", e2);
			return;
		}
		OperationSet runSet = null;
		try 
		{
			// IllegalArgumentException from bad option counts is not caught here, so it leaves the
			// constructor and main.
			runSet = buildOperationSet(options);
		} 
		catch (IOException e3) 
		{
			logger.fatal("Caught exception IOException", e3);
			return;
		}
		ExecutionAction action = null;
		// A BackupSet gets a backup action, a SynchronizationSet a synchronization action.
		if (runSet instanceof BackupSet)
		{
			BackupExecutionAction backupAction = new BackupExecutionAction();
			backupAction.setBackupSet((BackupSet)runSet);
			action = backupAction;
		}
		else if (runSet instanceof SynchronizationSet)
		{
			SynchronizationExecutionAction syncAction = new SynchronizationExecutionAction();
			syncAction.setSynchronizationSet((SynchronizationSet)runSet);
			action = syncAction;
		}
		try 
		{
			// The single action is appended, and the plan is marked ready before
			// updateExecutionPlan stores it. Failures here are logged as errors, not fatal, and
			// the constructor ends either way.
			ImmediateExecutionPlan immediatePlan = eps.createImmediateExecutionPlan();
			immediatePlan.appendExecutionAction(action);
			immediatePlan.setReadyToExecute(true);
			eps.updateExecutionPlan(immediatePlan, true);
		} catch (RemoteException e) 
		{
			logger.error("Caught exception RemoteException", e);
		} catch (IOException e) 
		{
			logger.error("Caught exception IOException", e);
		}
	}

	public void setupExecutorControl(Properties properties) throws RemoteException, NotBoundException
	{
		int registryPort = Integer.parseInt(properties.getProperty("com.qualatia.indelible.client.RegistryPort", "2002"));
		Registry saslRMIRegistry = LocateRegistry.getRegistry("127.0.0.1", registryPort);
		String hostPrefix = "//127.0.0.1:"+registryPort;
		executorControl = (ExecutorControl) saslRMIRegistry.lookup(hostPrefix+"/com.qualatia.indelible.client.executor.ExecutorControl");
	}

	/**
	 * Trace: "-source a b -destination d -v" gives source→[a,b], destination→[d], v→[]. A repeated
	 * option reuses its stored Vector, so "-source a -destination d -source b" ends with
	 * source→[a,b]. A value before any option throws IllegalArgumentException.
	 */
	void setOptions(String[] args)
	{
		String curArg = null;
		Vector curArgValues = null;
		options = new Hashtable();
		int curOptionNum = 0;
		while (curOptionNum < args.length)
		{
			if (args[curOptionNum].startsWith("-"))
			{
				// An option's values are stored only when the next option starts, or after the
				// loop for the last one.
				if (curArg != null)
					options.put(curArg, curArgValues);
				curArg = args[curOptionNum].substring(1);
				curArgValues = (Vector)options.get(curArg);
				if (curArgValues == null)
					curArgValues = new Vector();
			}
			else
			{
				if (curArgValues == null)
					throw new IllegalArgumentException("value without option");
				curArgValues.add(args[curOptionNum]);
			}
			curOptionNum++;
		}
		if (curArg != null)
			options.put(curArg, curArgValues);
	}
	
	/**
	 * Synchronize mode gives a SynchronizationSet of the first -source (primary) and the destination
	 * (secondary), stored so that its action can fetch it; otherwise a BackupSet is built. Both need
	 * at least one -source.
	 */
	OperationSet buildOperationSet(Hashtable options) throws IOException
	{
		OperationSet returnSet = null;
		// The destination is built first because its options decide which kind of set is made.
		BackupDest dest = buildDestination(options);
		if (dest.getOptions().isSynchronize())
		{
			logger.debug("Creating synchronization set");
			SynchronizationSet syncSet = new SynchronizationSet();
			Vector sources = (Vector)options.get("source");
			if (sources == null || sources.size() < 1)
				throw new IllegalArgumentException("Must have at least on source");
			// Only the first -source becomes the primary; any further sources are ignored in this
			// mode.
			LocalFSBackupDest primary = LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(new File((String)sources.get(0)).getAbsolutePath()));
			LocalFSBackupDest secondary = (LocalFSBackupDest)dest;
			// What both ends hold of earlier synchronizations is read first; both then get this
			// command's options
			BackupDestOption syncOptions = dest.getOptions();
			if (primary.hasInfo())
				primary.readInfo();
			if (secondary.hasInfo())
				secondary.readInfo();
			primary.resetOptions();
			primary.addOption(syncOptions);
			secondary.resetOptions();
			secondary.addOption(syncOptions);
			syncSet.setPrimary(primary);
			syncSet.setSecondary(secondary);
			// The value returned by updateOperationSet is returned in place of syncSet.
			returnSet = ObjectStorage.getOperationSetStorage().updateOperationSet(syncSet);
		}
		else
		{
			logger.debug("Creating backup set");
			BackupSet backupSet = new BackupSet();
			backupSet.addBackupDest(dest);
			Vector sources = (Vector)options.get("source");
			if (sources != null && sources.size() > 0)
			{
				Iterator sourcesIterator = sources.iterator();
				while (sourcesIterator.hasNext())
				{
					String sourcePath = (String)sourcesIterator.next();
					File sourceFile = new File(sourcePath);
					Volume volume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(sourceFile.getAbsolutePath());
					String volumeRootPath = volume.getRoot().getAbsolutePath();
					String newFilePath = sourceFile.getAbsolutePath();
					// Both paths are absolute, so relative sources resolve against the working
					// directory. A source equal to its volume root is added as the volume itself;
					// for a volume rooted at /data, source /data/docs is added as a client file on
					// that volume.
					if (volumeRootPath.equals(newFilePath))
					{
						backupSet.addSourceRoot(volume);
					}
					else
					{
						backupSet.addSourceRoot(volume.getClientFile(sourceFile.getAbsolutePath(), sourceFile.getAbsolutePath()));
					}
				}
			}
			else
				throw new IllegalArgumentException("Must have at least on source");
			returnSet = backupSet;
		}
		logger.debug("Created operation set "+returnSet.toString());
		return returnSet;
	}
	
	/**
	 * Exactly one -destination is required. None throws "Must have a destination", and two or more
	 * throw "Maximum of one destination".
	 */
	BackupDest buildDestination(Hashtable options) throws IOException
	{
		Vector destinations = (Vector)options.get("destination");
		if (destinations == null || destinations.size() != 1)
		{
			if (destinations == null || destinations.size() < 1)
				throw new IllegalArgumentException("Must have a destination");
			else if (destinations.size() > 1)
				throw new IllegalArgumentException("Maximum of one destination");
		}
		String destinationDirPath = (String)destinations.get(0);
		logger.debug("destinationDirPath = "+destinationDirPath);
		ClientFile destinationDir = SystemInfo.getSystemInfo().getClientFileForPath(destinationDirPath);
		LocalBackupDest returnDest = LocalFSBackupDest.getLocalFSBackupDest(destinationDir);
		boolean isClone = false;
		// Modes are checked in the order synchronize, versioned, clone, with simple copy as the
		// default, so only the first present applies; e.g. -versioned -clone gives versioned.
		if (options.get("synchronize") != null)
		{
			returnDest.addOption(BackupDest.kSynchronizeDest);
		}
		else if (options.get("versioned") != null)
		{
			returnDest.addOption(BackupDest.kVersionedDest);
		}
		else if (options.get("clone") != null)
		{
			returnDest.addOption(BackupDest.kCloneDest);
			isClone = true;
		}
		else
		{
			returnDest.addOption(BackupDest.kSimpleCopyDest);
		}
		// Compression is added only when the mode is not clone, so -clone -compressed gives clone
		// without compression, while -synchronize -compressed keeps both.
		if (!isClone)
		{
			if (options.get("compressed") != null)
			{
				returnDest.addOption(BackupDest.kCompressedDest);
			}
		}
		return returnDest;
	}
}
