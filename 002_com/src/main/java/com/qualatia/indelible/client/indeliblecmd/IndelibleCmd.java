/*
 * Command-line entry point that turns its arguments into one backup or synchronization job and
 * queues it for immediate execution. The constructor does all the work, in this order: parse the
 * arguments, load client preferences and logging, install the crypto and SASL providers, wait
 * until remote object storage can be reached, look up the executor control over RMI, request a
 * trial when the executor reports status 0, then build an operation set and submit it as a ready
 * immediate execution plan. buildOperationSet calls buildDestination first, because the
 * destination's synchronize flag decides which kind of set is built. Each caught failure is logged
 * and ends the constructor before a plan is queued.
 */
package com.qualatia.indelible.client.indeliblecmd;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ExecutionPlanStorage;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.ObjectStorage;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.RemoteObjectStorage;
import com.qualatia.indelible.client.SynchronizationExecutionAction;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.ClientFile;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;

import garnono.jce.provider.GarnonoCrypto;
import garnono.sasl.ClientFactory;
import garnono.sasl.ServerFactory;

import java.io.File;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.Security;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.security.sasl.Sasl;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class IndelibleCmd 
{
    Logger logger = Logger.getLogger(com.qualatia.indelible.client.indeliblecmd.IndelibleCmd.class);
    /**
     * Remote stub filled in by setupExecutorControl; it is null until that call succeeds, and the
     * constructor returns before using it if the lookup fails.
     */
    ExecutorControl executorControl;
    /**
     * Maps each option name, without its leading dash, to a Vector of the values that followed it;
     * for example "-source a b -destination d" gives source=[a, b] and destination=[d]. A flag
     * with no values maps to an empty Vector, so presence is tested with get(...) != null.
     */
    Hashtable options;
    
    public static void main(String[] args)
    {
        // All the work happens inside the constructor, so the instance itself is not kept.
        @SuppressWarnings("unused")
        IndelibleCmd indelibleCmd = new IndelibleCmd(args);
    }
    
    public IndelibleCmd(String [] args)
    {
        OperationSet    operationSet;
        ExecutionPlanStorage eps ;

        // Parsing comes first because verbosity and the operation set both read the options; a
        // value given before any option throws IllegalArgumentException here, and nothing catches
        // it.
        setOptions(args);
        try {
            // The checker reports every caller as being on the event dispatch thread, and throws
            // InternalError if it is asked to defer events to that thread.
            IndelibleClientPreferences.initProperties(new CheckCorrectDispatchThread()
            {

                public void fireEventsOnDispatchThread(
                        DeferredEventProcessor processor)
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
        // log4j is configured from the same client properties; the level set just below then
        // overrides the level for this class's logger only.
        PropertyConfigurator.configure(clientProperties);
        
        // Either -verbose or -v, with or without values, switches this logger to DEBUG; otherwise
        // only WARN and above are logged, which also hides the info message logged after a trial
        // request.
        if (options.get("verbose") == null && options.get("v") == null)
            logger.setLevel(Level.WARN);
        else
            logger.setLevel(Level.DEBUG);

        // The callback handler class name is set as a system property before the SASL factories
        // are installed and before any remote connection is attempted.
        System.setProperty("garnono.sasl.rmi.callback.handler", "com.qualatia.indelible.client.LocalSecurityServerSASLCBH");

        // Garnono is inserted as the second-preference provider; the returned position is -1 if it
        // was already installed.
        int garnonoPos = Security.insertProviderAt(new GarnonoCrypto(), 2);
        logger.debug("Garnono provider position = "+garnonoPos);
        Sasl.setSaslServerFactory(new ServerFactory());
        Sasl.setSaslClientFactory(new ClientFactory());
        boolean connectionEstablished =false;
        // Keep retrying, once a second, until the remote object storage is reachable
        while(!connectionEstablished)
        {
            // The loop has no retry limit, so the constructor does not get past this point until
            // initStorage succeeds.
            try {
                logger.debug("Connection to RemoteObjectStorage");
                // Each failure is logged and the call is repeated a second later.
                RemoteObjectStorage.initStorage(clientProperties);
                connectionEstablished = true;
            } catch (Exception e) {
                logger.warn("RemoteObjectStorage init failed, retrying", e);
                try {
                    // An interrupt only cuts the wait short; the loop then retries as usual.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                }
            }
        }
        logger.debug("Setting up operation set and execution plan storage");
        ObjectStorage.getOperationSetStorage();
        eps = ObjectStorage.getExecutionPlanStorage();
        // The default of 0 is never used, because a failed registrationStatus call returns before
        // the switch.
        int executorStatus = 0;
        try {
            setupExecutorControl(clientProperties);
        } catch (RemoteException e2) {
            logger.fatal("setupExecutorControl failed", e2);
            return;
        } catch (NotBoundException e2) {
            logger.fatal("setupExecutorControl failed", e2);
            return;
        }
        try {
            executorStatus = executorControl.registrationStatus();
        } catch (RemoteException e2) {
            logger.fatal("getExecutorStatus failed", e2);
            return;
        }
        try
        {
            // Only status 0 requests a trial; any other status goes straight on to building the
            // job.
            switch(executorStatus)
            {
            case 0:
            executorControl.requestTrial();
            logger.info("Registered for trial period");
            break;
            }
        }
        catch(RemoteException e2){
        logger.fatal("getExecutorStatus failed", e2);
            return;
        }
        catch(IOException e2){
        logger.fatal("getExecutorStatus failed", e2);
            return;
        }
        try {
            // Missing sources or destinations raise IllegalArgumentException, which is not caught
            // here and propagates out of the constructor and main.
            operationSet = buildOperationSet(options);
        } catch (IOException e3) {
            logger.fatal("Caught exception IOException", e3);
            return;
        }
        ExecutionAction action = null;
        // buildOperationSet returns either a SynchronizationSet or a BackupSet, so one of these
        // two branches always sets the action.
        if (operationSet instanceof BackupSet)
        {
            BackupExecutionAction backupAction = new BackupExecutionAction();
            backupAction.setBackupSet((BackupSet)operationSet);
            action = backupAction;
        }
        else if (operationSet instanceof SynchronizationSet)
        {
            SynchronizationExecutionAction syncAction = new SynchronizationExecutionAction();
            syncAction.setSynchronizationSet((SynchronizationSet)operationSet);
            action = syncAction;
        }
        try {
            // The plan gets the single action and is marked ready before it is stored, so that the
            // stored plan is complete.
            ImmediateExecutionPlan immediatePlan = eps.createImmediateExecutionPlan();
            immediatePlan.appendExecutionAction(action);
            immediatePlan.setReadyToExecute(true);
            eps.updateExecutionPlan(immediatePlan, true);
            
        } catch (RemoteException e) {
            logger.error("Caught exception RemoteException", e);
            return;
        } catch (IOException e) {
            logger.error("Caught exception IOException", e);
            return;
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
     * Each argument that starts with "-" opens a new option, and the arguments after it are
     * appended to that option's values. Repeating an option reuses its existing Vector, so
     * "-source a -v -source b" gives source=[a, b] and v=[].
     */
    void setOptions(String [] args)
    {
        String curArg = null;
        Vector  curArgValues = null;
        int curOptionNum;
        
        options = new Hashtable();
        for (curOptionNum = 0; curOptionNum < args.length; curOptionNum++)
        {
            if (args[curOptionNum].startsWith("-"))
            {
                // The previous option is stored only when the next one starts, or after the loop
                // ends.
                if (curArg != null)
                {
                    options.put(curArg, curArgValues);
                }
                
                curArg = args[curOptionNum].substring(1);
                // Reusing an existing Vector lets a repeated option add to its earlier values
                // instead of replacing them.
                curArgValues = (Vector)options.get(curArg);
                if (curArgValues == null)
                    curArgValues = new Vector();
            } else
            {
                if (curArgValues != null)
                {
                    curArgValues.add(args[curOptionNum]);
                }
                else
                    throw new IllegalArgumentException("value without option");
            }
        }
        // The last option is not followed by another dash, so it has to be stored here.
        if (curArg != null)
            options.put(curArg, curArgValues);
    }
    
    /**
     * A synchronizing destination yields a SynchronizationSet; any other destination yields a
     * BackupSet holding that destination and every source.
     */
    OperationSet buildOperationSet(Hashtable options) throws IOException
    {
        OperationSet returnSet = null;
        BackupDest dest = buildDestination(options);
        // A synchronizing destination becomes the secondary of a SynchronizationSet, and the first
        // -source its primary. Either way at least one source is required.
        if (dest.getOptions().isSynchronize())
        {
            logger.debug("Creating synchronization set");
            SynchronizationSet syncSet = new SynchronizationSet();
            Vector sources = (Vector)options.get("source");
            if (sources  == null || sources.size() == 0)
                throw new IllegalArgumentException("Must have at least on source");
            // Only the first source is used; it is made absolute, resolved to a ClientFile and
            // wrapped as a local file-system destination.
            syncSet.setPrimary(LocalFSBackupDest.getLocalFSBackupDest(SystemInfo.getSystemInfo().getClientFileForPath(new File((String)sources.get(0)).getAbsolutePath())));
            // This cast holds because buildDestination always creates a LocalFSBackupDest.
            syncSet.setSecondary((LocalFSBackupDest)dest);
            returnSet = syncSet;
        } else
        {
            logger.debug("Creating backup set");
            BackupSet backupSet = new BackupSet();
            backupSet.addBackupDest(dest);
            Vector sources = (Vector)options.get("source");
            if (sources  == null || sources.size() == 0)
                throw new IllegalArgumentException("Must have at least on source");
            // Each source is resolved to its volume. A path equal to the volume root adds the
            // whole volume, for example "/" on a volume rooted at "/"; any deeper path such as
            // "/home/x" adds only that file or directory within the volume.
            Iterator sourcesIterator = sources.iterator();
            while (sourcesIterator.hasNext())
            {
                String sourcePath = (String)sourcesIterator.next();
                File sourceFile = new File(sourcePath);
                Volume volume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(sourceFile.getAbsolutePath());
                String volumeRootPath = volume.getRoot().getAbsolutePath();
                String newFilePath = sourceFile.getAbsolutePath();
                if (volumeRootPath.equals(newFilePath))
                {
                    backupSet.addSourceRoot(volume);
                }
                else
                {
                    backupSet.addSourceRoot(volume.getClientFile(sourceFile.getAbsolutePath(), sourceFile.getAbsolutePath()));
                }
                
            }
            returnSet = backupSet;
        }
        logger.debug("Created operation set "+returnSet.toString());
        
        return returnSet;
    }
    
    /**
     * Exactly one destination is accepted. Mode flags take precedence in the order synchronize,
     * versioned, clone, then simple copy by default, and compressed is added unless the mode is
     * clone. For example "-versioned -clone -compressed" gives versioned plus compressed, while
     * "-clone -compressed" gives clone only.
     */
    BackupDest buildDestination(Hashtable options) throws IOException
    {
        LocalFSBackupDest returnDest = null;
        boolean isClone = false;
        Vector destinations = (Vector)options.get("destination");
        if (destinations == null || destinations.size() != 1)	// Only one destination is supported
        {
            // Null or an empty list counts as missing; more than one value is rejected separately.
            if (destinations == null || destinations.size() < 1)
                throw new IllegalArgumentException("Must have a destination");
            if (destinations.size() > 1)
                throw new IllegalArgumentException("Maximum of one destination");
        }
        String destinationDirPath = (String)destinations.get(0);
        logger.debug("destinationDirPath = "+destinationDirPath);
        
        ClientFile destinationDir = SystemInfo.getSystemInfo().getClientFileForPath(destinationDirPath);
        returnDest = LocalFSBackupDest.getLocalFSBackupDest(destinationDir);
        // Only the first matching mode flag applies, so each destination gets exactly one mode
        // option.
        if (options.get("synchronize") != null)
            returnDest.addOption(BackupDest.kSynchronizeDest);
        else if (options.get("versioned") != null)
            returnDest.addOption(BackupDest.kVersionedDest);
        else if (options.get("clone") != null)
        {
            returnDest.addOption(BackupDest.kCloneDest);
            isClone = true;
        }
        else 
            returnDest.addOption(BackupDest.kSimpleCopyDest);
        
        if (!isClone && options.get("compressed") != null)
            returnDest.addOption(BackupDest.kCompressedDest);
        
        return returnDest;
    }
}
