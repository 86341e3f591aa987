/*
 * Caches, on the client, the operation sets a storage service returns for the user, the user's
 * ordered quick backup list, the sets built by a fixed group of predefined selectors, a default
 * backup destination kept in a serialized file, and the user's execution plans.
 * initOperationSetManager makes the single shared instance; until it runs, getOperationSetManager
 * returns null. setOperationSetStorage and setExecutionPlanStorage then supply the two storage
 * services, and most methods assume both have been called. Reads of sets go through
 * loadOperationSetCache, which refetches only when the storage reports a newer change time, while
 * a background thread polls the plan storage every five seconds. Listeners hear of changes through
 * property change events named by the public constants.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanDisplayInfo;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.OperationSetDisplayInfo;
import com.qualatia.indelible.client.RepeatingDate;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.SynchronizationExecutionAction;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.client.VolumeMountedEvent;
import com.qualatia.indelible.client.databackup.operationsetselectors.AllCurrentUserDocuments;
import com.qualatia.indelible.client.databackup.operationsetselectors.AllCurrentUserDocumentsToCDDVD;
import com.qualatia.indelible.client.databackup.operationsetselectors.AllCurrentUserFiles;
import com.qualatia.indelible.client.databackup.operationsetselectors.AllNonSystemFilesSelector;
import com.qualatia.indelible.client.databackup.operationsetselectors.AllUserFiles;
import com.qualatia.indelible.client.databackup.operationsetselectors.CurrentUserPicturesToCDDVD;
import com.qualatia.indelible.client.databackup.operationsetselectors.EntireInternalDriveSelector;
import com.qualatia.indelible.client.logging.exceptionmsgs.ClassNotFoundLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.FileNotFoundLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.IOExceptionLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.OptionalDataLogMessage;
import com.qualatia.indelible.client.logging.exceptionmsgs.StreamCorruptedLogMessage;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.OperationSetStorage;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.indelible.oid.ObjectID;
import com.qualatia.indelible.oid.ObjectIDFactory;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ChangeModel;
import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.User;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Extends ChangeModel with the owning thread checker given at construction; every event below is
 * sent through its firePropertyChange or fireEventOnCorrectThread methods.
 */
public class OperationSetManager extends ChangeModel
{
    public static final String kDefaultDestinationPropertyName = "defaultDestination";
    public static final String kOperationSetsChangedPropertyName = "operationSetsChanged";
    public static final String kExecutionPlansChangedPropertyName = "executionPlansChanged";

	/**
	 * Storage service for operation sets; null until setOperationSetStorage runs, and while null
	 * loadOperationSetCache skips the server refresh.
	 */
	private OperationSetStorage oss;
	/**
	 * Seven selectors filled in the constructor; their results, concatenated in array order, form
	 * predefinedSetsCache.
	 */
	private PredefinedOperationSetSelector selectors[];
	private Logger logger;
	private BackupDest defaultDestination;
	/**
	 * File named kDefaultDestinationFileName in the preferences directory, holding the serialized
	 * default destination.
	 */
	private File defaultStorageFile;
    /**
     * Array handed to callers as the set list; whenever it is nulled it is rebuilt from
     * storedSetCache, so it holds only the stored sets.
     */
    private OperationSet setCache[];
    /**
     * Sets as last fetched from oss, in the order getOperationSetsForUser listed them.
     */
    private OperationSet storedSetCache[];
    /**
     * Ordered like quickBackupList: slot i holds the set whose ID is at index i of the list.
     */
    private OperationSet quickBackupCache[];
    /**
     * Plan summary list, refreshed by loadExecutionPlanCache and returned as is by
     * getExecutionPlansForUser.
     */
    private ExecutionPlanDisplayInfo [] userExecutionPlanInfoCache;
    /**
     * Maps ExecutionPlanID to fetched plans; cleared on each summary reload so that plans are
     * fetched again.
     */
    private Hashtable executionPlanCache;
    /**
     * Ordered IDs of quick backup sets, persisted in user preferences as one comma-separated
     * string.
     */
    private ArrayList<OperationSetID>quickBackupList;
    /**
     * Built from the selectors on the first load and kept until the default destination is set or
     * cleared, which nulls it.
     */
    private PredefinedOperationSetInfo predefinedSetsCache[];
    /**
     * Server change time at the last set reload; it starts at 0, so the first load against a
     * storage reporting a positive time refetches.
     */
    private long lastChangeTime = 0;
    /**
     * Plan storage change time the polling thread saw on its last pass.
     */
    private long lastTime;
	public static final String kDefaultDestinationFileName = "defaultDestination";
	/**
	 * Single shared instance, null until initOperationSetManager runs.
	 */
	private static OperationSetManager osm;
	private MessageFormat damagedPlanNameFormatter;
	
	private MessageFormat immediatePlanDescFormatter;
	private MessageFormat scheduledPlanDescFormatter;
	private MessageFormat atScheduledPlanDescFormatter;
	private MessageFormat nextBackupTimeFormatter;

    private MonitoredProperties userPreferences;

    private Thread epsCheckerThread;
    /**
     * Plan storage service read by the polling thread; setExecutionPlanStorage assigns it before
     * starting that thread.
     */
    ExecutionPlanStorage eps;
    
    /**
     * Reported by isChanged and updated through setChanged, which also fires a changed event.
     */
    private boolean changed = false;
    
    /**
     * Replaces any earlier instance, so a reference taken before a second call keeps its own
     * caches and listeners.
     */
    public static void initOperationSetManager(CheckCorrectDispatchThread owningThread)
    {
        osm = new OperationSetManager(owningThread);
    }
    
    public static OperationSetManager getOperationSetManager()
    {
        return osm;
    }
    
    private OperationSetManager(CheckCorrectDispatchThread owningThread)
    {
        super (owningThread);
        // The five formatters are built once from localized patterns and reused by the schedule
        // description methods.
        damagedPlanNameFormatter = new MessageFormat(Localizable.getString("ScheduleListModel.1"));
        immediatePlanDescFormatter = new MessageFormat(Localizable.getString("ScheduleListModel.2"));
        scheduledPlanDescFormatter = new MessageFormat(Localizable.getString("ScheduleListModel.3"));
        atScheduledPlanDescFormatter = new MessageFormat(Localizable.getString("ScheduleListModel.4"));
        nextBackupTimeFormatter = new MessageFormat(Localizable.getString("ScheduleListModel.5"));
        logger = Logger.getLogger(getClass());
        // Indexes 0 to 4 receive this manager and the last two selectors do not; the array order
        // fixes the order of predefinedSetsCache.
        selectors = new PredefinedOperationSetSelector[7];
        selectors[0] = new EntireInternalDriveSelector(this);
        selectors[1] = new AllNonSystemFilesSelector(this);
        selectors[2] = new AllUserFiles(this);
        selectors[3] = new AllCurrentUserFiles(this);
        selectors[4] = new AllCurrentUserDocuments(this);
        selectors[5] = new AllCurrentUserDocumentsToCDDVD();
        selectors[6] = new CurrentUserPicturesToCDDVD();
        // If this file is absent or cannot be read, defaultDestination stays null.
        defaultStorageFile = new File(IndelibleClientPreferences.getProperties().getProperty("com.qualatia.indelible.preferencesDir"), kDefaultDestinationFileName);
        defaultDestination = null;
        if (defaultStorageFile.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(defaultStorageFile);
                try
                {
                    // Each catch below logs the failure and deletes the file, so a file that fails
                    // to read is not read again and the manager starts with no default.
                    ObjectInputStream ois = new ObjectInputStream (fis);
                    defaultDestination = (BackupDest) ois.readObject();
                    ois.close();
                }
                finally
                {
                    // Closing in finally releases the file even when readObject throws.
                    fis.close();
                }
            }
            catch (StreamCorruptedException e)
            {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new StreamCorruptedLogMessage(), e);
                defaultStorageFile.delete();
            }
            catch (OptionalDataException e)
            {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new OptionalDataLogMessage(), e);
                defaultStorageFile.delete();
            }
            catch (FileNotFoundException e)
            {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new FileNotFoundLogMessage(), e);
                defaultStorageFile.delete();
            }
            catch (IOException e)
            {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new IOExceptionLogMessage(), e);
                defaultStorageFile.delete();
            }
            catch (ClassNotFoundException e)
            {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new ClassNotFoundLogMessage(), e);
                defaultStorageFile.delete();
            }
        }
        
        // Polls the execution plan storage every five seconds and reloads the plan cache when it has changed
        epsCheckerThread = new Thread(new Runnable()
        {
            public void run()
            {
                // Runs for the life of the thread; an InterruptedException only cuts the current
                // wait short, and the loop goes on.
                while(true)
                {
                    try
                    {
                        // Here this is the anonymous Runnable, so the lock and the wait use the
                        // Runnable's own monitor, not the manager's; nothing here calls notify on
                        // it, so each wait lasts five seconds unless the thread is interrupted.
                        synchronized (this)
                        {
                            // Defaulting to lastTime makes a failed remote call count as no
                            // change, so that pass reloads nothing.
                            long changeTime = lastTime;
                            try
                            {
                                changeTime = eps.getLastChangedTime();
                            }
                            catch (RemoteException e)
                            {
                                Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught RemoteException getting last changed time"));
                            }
                            // On the first pass lastTime is still 0, so any nonzero change time
                            // reloads the plans and fires an event, even though
                            // setExecutionPlanStorage has just loaded them.
                            if (changeTime != lastTime)
                            {
                                try
                                {
                                    loadExecutionPlanCache();
                                    firePropertyChange(kExecutionPlansChangedPropertyName, false, true);
                                }
                                catch (RemoteException e)
                                {
                                    Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
                                }
                                catch (IOException e)
                                {
                                    Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
                                }
                            }
                            // Updated even when the reload threw, so a failed reload is not
                            // retried until the storage reports another change time.
                            lastTime = changeTime;
                            this.wait(5000);
                        }
                    } catch (InterruptedException e)
                    {
                        
                    }
                }
            }
        });
        // loadQuickBackupList reads the quick backup property from these preferences and
        // storeQuickBackupList writes it back.
        userPreferences = IndelibleClientPreferences.getUserPreferences();
    }

    public void setOperationSetStorage(OperationSetStorage newOSS)
    {
        oss = newOSS;
        try
        {
            // A load failure is only logged; the sets-changed event below fires either way, so
            // views re-read whatever cache exists.
            loadOperationSetCache();
        }
        catch (RemoteException e)
        {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception RemoteException", e);
        }
        catch (IOException e)
        {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception IOException", e);
        }
        firePropertyChange(kOperationSetsChangedPropertyName, true, false);
    }
    /**
     * Installs the plan storage, drops every cached plan and loads the summary list. The polling
     * thread starts only after a successful first load and only if it is not alive, so a later
     * call switches the storage the running thread polls without starting the thread twice. If the
     * load throws, the thread stays unstarted until a later call succeeds.
     */
    public void setExecutionPlanStorage(ExecutionPlanStorage newEPS)
    {
        eps = newEPS;
        executionPlanCache = new Hashtable();
        try
        {
            loadExecutionPlanCache();
            if (!epsCheckerThread.isAlive())
                epsCheckerThread.start();
        }
        catch (RemoteException e)
        {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
        }
    }

    /**
     * Returns checkName unchanged when no set in setCache has that name; otherwise it appends "#"
     * and a counter to the original name until no set matches. A pass can bump the counter more
     * than once. Example: with sets named "Docs#1" then "Docs" in setCache, the first pass turns
     * "Docs" into "Docs#1", the second turns it into "Docs#2", and the third finds no match and
     * returns "Docs#2". setCache must already be loaded.
     */
    private String testAndFixConflictedName(String checkName) throws RemoteException, IOException
    {
        boolean conflict = false;
        int tagNum = 1;
        String origName = checkName;
        String curName = origName;
        do
        {
            conflict = false;
            for (int curSetNum = 0; curSetNum < setCache.length; curSetNum++)
            {
                if (setCache[curSetNum].getName().equals(curName))
                {
                    conflict = true;
                    // The suffix is always added to the original name, so names read "Docs#2",
                    // never "Docs#1#2".
                    String newName = origName+"#"+tagNum;
                    logger.info(new InfoLogMessage("com.qualatia.indelible.client.logMessages", "OperationSetStorageImpl.6", new Serializable[]{checkName, newName}));
                    curName = newName;
                    tagNum++;
                }
            }
        }while(conflict);

        return curName;
    }


    /**
     * Refreshes the cache, then returns the cached array itself rather than a copy; a rebuild puts
     * a new array in the field instead of changing this one.
     */
    public OperationSet[] getOperationSets() throws RemoteException, IOException
    {
        loadOperationSetCache();
        return setCache;
    }

    /**
     * Loads the quick backup list.  The quick backup list contains the ObjectIDs of
     * the quick backup sets in the order in which they should be displayed.
     */
    private void loadQuickBackupList()
    {
        // Always starts a fresh list, so a missing property yields an empty list, not null.
        quickBackupList = new ArrayList<OperationSetID>();
        String quickBackupListStr = userPreferences.getProperty("com.qualatia.indelible.client.quickBackupSets");
        if (quickBackupListStr != null)
        {
            StringTokenizer tokenizer = new StringTokenizer(quickBackupListStr, ",");
            while(tokenizer.hasMoreElements())
            {
                String curQBSetIDString = tokenizer.nextToken();
                try
                {
                    // Tokens that fail to parse, or that parse to another kind of ID, are dropped
                    // without notice and vanish from the preference at the next store.
                    ObjectID curQBSetOID = ObjectIDFactory.reconstituteFromString(curQBSetIDString);
                    if (curQBSetOID instanceof OperationSetID)
                    {
                        OperationSetID curQBSetID = (OperationSetID)curQBSetOID; 
                        quickBackupList.add(curQBSetID);
                    }
                }
                catch (IllegalArgumentException e)
                {
                }
            }
        }
                
    }
    /**
     * Writes quickBackupList to user preferences as comma-separated ID strings in list order, the
     * form loadQuickBackupList splits on commas; a null list stores an empty string.
     */
    private void storeQuickBackupList()
    {
        StringBuffer quickBackupListStrBuf = new StringBuffer();
        if (quickBackupList != null)
        {
            Iterator<OperationSetID> quickBackupListIterator = quickBackupList.iterator();
            while (quickBackupListIterator.hasNext())
            {
                OperationSetID curQBSetID = quickBackupListIterator.next();
                if (quickBackupListStrBuf.length() > 0)
                    quickBackupListStrBuf.append(',');
                quickBackupListStrBuf.append(curQBSetID.toString());
            }
        }
        String quickBackupListStr = quickBackupListStrBuf.toString();
        userPreferences.setProperty("com.qualatia.indelible.client.quickBackupSets", quickBackupListStr);
        try
        {
            // Preferences are stored with temporary system administrator rights, and the finally
            // block ends that mode even if the store throws.
            UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
            try
            {
                IndelibleClientPreferences.storeUserPreferences();
            }
            finally
            {
                UISecurityManager.getSecurityManager().endTemporaryRun();
            }
        }
        catch (IOException e)
        {
            // A failed write is only logged; the in-memory property already holds the new value.
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
        }
    }
    
    private void loadOperationSetCache() throws RemoteException,
            IOException
    {     
        // Step one refetches the stored sets only when oss reports a change time later than the
        // last one seen. Example: with lastChangeTime 0 and a server time of 1500 the sets are
        // fetched; a later call that still sees 1500 skips this step.
        if (oss != null)
        {
            long curChangeTime = oss.getLastChangedTime();
            if (curChangeTime > lastChangeTime)
            {
                storedSetCache = null;
                setCache = null;
                lastChangeTime = oss.getLastChangedTime();
                logger.debug(new DebugLogMessage("Getting stored sets from server"));
                OperationSetDisplayInfo storedSetsInfo[] = oss.getOperationSetsForUser();
                logger.debug(new DebugLogMessage("Server returned {0} sets", new Serializable[]{new Integer(storedSetsInfo.length)}));
                storedSetCache = new OperationSet[storedSetsInfo.length];
                for (int curStoredSetNum = 0; curStoredSetNum < storedSetsInfo.length; curStoredSetNum++)
                {
                    logger.debug(new DebugLogMessage("retrieving set {0}", new Serializable[]{storedSetsInfo[curStoredSetNum].getID()}));
                    // One remote retrieval per set, in the order of the summary list.
                    OperationSet curStoredSet = oss.retrieveOperationSet(storedSetsInfo[curStoredSetNum].getID());
                    logger.debug(new DebugLogMessage("set retrieved {0}", new Serializable[]{storedSetsInfo[curStoredSetNum].getID()}));
                    storedSetCache[curStoredSetNum] = curStoredSet;
                }
                // The quick backup list is reread from preferences on every set refresh and then
                // matched against the new sets.
                loadQuickBackupList();
                reloadQuickBackupCache();
            }
        }
        
        // Step two runs every selector, and only while predefinedSetsCache is null: on the first
        // load and after the default destination is set or cleared.
        if (predefinedSetsCache == null)
        {
            ArrayList<PredefinedOperationSetInfo>selectorList = new ArrayList<PredefinedOperationSetInfo>();
            logger.debug(new DebugLogMessage("Executing selectors for built in sets - {0} selectors to be executed", 
                            new Serializable[] {new Integer(selectors.length)}));
            for (int curSelectorNum = 0; curSelectorNum < selectors.length; curSelectorNum++)
            {
                PredefinedOperationSetSelector curSelector = selectors[curSelectorNum];
                
                logger.debug(new DebugLogMessage("Executing selector {0}", new Serializable[] {new Integer(curSelectorNum)}));
                PredefinedOperationSetInfo predefinedSetInfo[] = curSelector.selectOperationSets();
                logger.debug(new DebugLogMessage("Adding sets returned (total = {0})", new Serializable[] {new Integer(predefinedSetInfo.length)}));
                
                for (int curAddInfoNum = 0; curAddInfoNum < predefinedSetInfo.length; curAddInfoNum++)
                {
                    selectorList.add(predefinedSetInfo[curAddInfoNum]);
                }
            }
            
            predefinedSetsCache = new PredefinedOperationSetInfo[selectorList.size()];
            selectorList.toArray(predefinedSetsCache);
            
            // Nulling setCache makes step three rebuild it.
            setCache = null;
        }
        
        // Step three rebuilds setCache as a copy of storedSetCache, or as an empty array when no
        // sets were fetched, as when oss is still null; when neither earlier step ran, the
        // existing array is kept.
        if (setCache == null)
        {
  
            int totalSets = 0;
            if (storedSetCache != null)
            {
                totalSets = storedSetCache.length;
            }
            else
                totalSets = 0;
            
            setCache = new OperationSet[totalSets];

            if (storedSetCache != null)
            {
                // The copy makes setCache a separate array from storedSetCache; the set objects
                // themselves are shared.
                System.arraycopy(storedSetCache, 0, setCache, 0, storedSetCache.length);
            }
        }

    }

    /**
     * Reloads the quick backup cache based on the current quick backup list and operation set list (storedSetCache).
     * Checks the IDs in the quick backup list and adds the sets with those IDs to the quickBackupCache in the same order
     * as they have in the quick backup list.  If any of the sets are missing, they are removed from the quick backup list
     * and the quick backup list is saved to prefs.
     */
    private void reloadQuickBackupCache()
    {
        // Needs storedSetCache and quickBackupList to be non-null, so it runs only after a set
        // fetch has loaded both.
        boolean keepTrying = true;
        while (keepTrying)
        {
            quickBackupCache = new OperationSet[quickBackupList.size()];
            int numCachedSetsFound = 0;
            for (int curStoredSetNum = 0; curStoredSetNum < storedSetCache.length; curStoredSetNum++)
            {
                if (quickBackupList.contains(storedSetCache[curStoredSetNum].getOID()))
                {
                    // indexOf gives the first position of the ID, so each set lands in the slot
                    // matching its place in the list.
                    quickBackupCache[quickBackupList.indexOf(storedSetCache[curStoredSetNum].getOID())] = storedSetCache[curStoredSetNum];
                    numCachedSetsFound ++;
                }
            }
            // Example: list [A, B, C] with only A and C stored gives [A, null, C] and a count of
            // 2. B's index is removed, the list is saved, and the next pass finds 2 of 2 and
            // stops. A duplicated ID fills only its first index, so its later copy is removed the
            // same way.
            if (numCachedSetsFound != quickBackupCache.length)
            {
                // Walking from the end keeps the indexes still to be checked valid while entries
                // are removed by index.
                for (int curQBNum = quickBackupCache.length - 1; curQBNum >= 0; curQBNum--)
                {
                    if (quickBackupCache[curQBNum] == null)
                    {
                        quickBackupList.remove(curQBNum);
                    }
                }
                storeQuickBackupList();
            }
            else
                keepTrying = false;
        }
    }
    
    /**
     * Refetches the plan summary list and empties the full-plan cache, so retrieveExecutionPlan
     * fetches each plan again on its next use. eps and executionPlanCache must be set, which
     * setExecutionPlanStorage does.
     */
    private void loadExecutionPlanCache() throws RemoteException, IOException
    {
        userExecutionPlanInfoCache = eps.getExecutionPlansForUser();
        executionPlanCache.clear();
    }

    /**
     * Returns null for an index at or past the end; only the upper bound is tested, and
     * getQuickBackupSetAtIndex behaves the same way.
     */
    public OperationSet getOperationSetAtIndex(int index) throws RemoteException, IOException
    {
        loadOperationSetCache();
        if (index < setCache.length)
            return setCache[index];
        return null;
    }
    
    public OperationSet getQuickBackupSetAtIndex(int index) throws RemoteException, IOException
    {
        loadOperationSetCache();
        if (index < quickBackupCache.length)
            return quickBackupCache[index];
        return null;
    }

    /**
     * Never throws: a failed load is logged, and the size of the current cache is returned, or 0
     * if no cache has been built.
     */
    public int getNumberOfOperationsSets()
    {
        try
        {
            loadOperationSetCache();
        }
        catch (RemoteException e)
        {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
        }
        catch (IOException e)
        {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
        }

        if (setCache == null)
            return 0;
        return setCache.length;
    }
    
    /**
     * Works like getNumberOfOperationsSets except that failures go to standard error; gives 0 when
     * no quick backup cache exists, as when oss has never been set.
     */
    public int getNumberOfQuickBackupSets()
    {
        try
        {
            loadOperationSetCache();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        if (quickBackupCache == null)
            return 0;
        return quickBackupCache.length;
    }

    public int getNumberOfPredefinedSets()
    {
        try
        {
            loadOperationSetCache();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Null only until the first load has run the selectors.
        if (predefinedSetsCache == null)
            return 0;
        return predefinedSetsCache.length;
    }

    /**
     * index must be below getNumberOfPredefinedSets(); this method does no bounds check of its
     * own.
     */
    public PredefinedOperationSetInfo getPredefinedOperationSetAtIndex(int index)
    {
        try
        {
            loadOperationSetCache();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (predefinedSetsCache == null)
            return null;
        return predefinedSetsCache[index];
    }
    
    /**
     * Returns the cached array itself; null only if the selectors never ran.
     */
    public PredefinedOperationSetInfo [] getPredefinedOperationSets()
    {
        try
        {
            loadOperationSetCache();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (predefinedSetsCache == null)
            return null;
        return predefinedSetsCache;
    }
    
    public BackupDest getDefaultDestination()
    {
    	BackupDest returnDest = null;
    	
    	// Only a local file system default destination is returned; anything else yields null
    	try
    	{
    		if (defaultDestination instanceof LocalFSBackupDest)
    		{
    			LocalFSBackupDest localDefault = (LocalFSBackupDest)defaultDestination;
    			// A fresh destination is looked up from the saved root rather than handing out the
    			// deserialized object; an InternalError from that lookup is swallowed and yields
    			// null.
    			returnDest = LocalFSBackupDest.getLocalFSBackupDest(localDefault.getRoot());
    			
    		}
    	}
    	catch (InternalError e)
    	{
    		
    	}
    	
    	
    	return returnDest;
    }
    
    /**
     * Saves the destination to defaultStorageFile with temporary system administrator rights, then
     * reruns the selectors and fires a default-destination event followed by a sets-changed event.
     * The finally block ends the administrator mode on every path.
     */
    public void setDefaultDestination(BackupDest newDefaultDestination) throws IOException
    {
        UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
        try
        {
            BackupDest oldDefaultDestination = defaultDestination;
            // The field changes before the write, so if writing throws, the new destination stays
            // in memory while the IOException reaches the caller and no event fires.
            defaultDestination = newDefaultDestination;

            FileOutputStream fos = new FileOutputStream(defaultStorageFile);
            try
            {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(defaultDestination);
                oos.flush();
                oos.close();
            }
            finally
            {
                fos.close();
            }
            predefinedSetsCache = null; // Force reload
            // Reloading here reruns every selector and rebuilds setCache before listeners hear of
            // the change.
            loadOperationSetCache();
    
            firePropertyChange(this, kDefaultDestinationPropertyName, oldDefaultDestination, defaultDestination);
            firePropertyChange(this, kOperationSetsChangedPropertyName, false, true);
        }
        finally
        {
            UISecurityManager.getSecurityManager().endTemporaryRun();
        }
    }

    /**
     * Deletes the saved file and drops the destination. The selectors rerun on the next cache
     * load, not here, and the two events fire at once.
     */
    public void clearDefaultDestination() throws IOException
    {
        UISecurityManager.getSecurityManager().temporarilyRunAsSystemAdmin();
        try
        {
            defaultStorageFile.delete();
            BackupDest oldDefaultDestination = defaultDestination;
            defaultDestination = null;
            predefinedSetsCache = null;
            firePropertyChange(this, kDefaultDestinationPropertyName, oldDefaultDestination, null);
            firePropertyChange(kOperationSetsChangedPropertyName, false, true);
        }
        finally
        {
            UISecurityManager.getSecurityManager().endTemporaryRun();
        }
    }

    /**
     * Every index is reported editable.
     */
    public boolean isSetAtIndexEditable(int selectedSetNum)
    {
        return true;
    }
    /**
     * A non-null oid saves the set under that ID through storeAsID; otherwise updateOperationSet
     * saves it. The reload afterwards refetches only if the storage's change time has advanced,
     * and the method returns whatever the storage returned.
     */
    public OperationSet saveSet (OperationSet setToSave, OperationSetID oid) throws RemoteException,
            IOException
    {
        OperationSet returnSet;
        if (oid != null)
        {
            returnSet = oss.storeAsID(oid, setToSave);
        }
        else
        {
            returnSet = oss.updateOperationSet(setToSave);
        }
        loadOperationSetCache();
        return returnSet;
    }


    /**
     * Does nothing when setToDuplicate is not equal to any set in setCache, so setCache must be
     * loaded first.
     */
    public void duplicateSet(OperationSet setToDuplicate, String name) throws RemoteException, IOException
    {
        int setToDuplicateNum;

        for (setToDuplicateNum = 0; setToDuplicateNum  < setCache.length; setToDuplicateNum ++)
        {
            if (setCache[setToDuplicateNum].equals(setToDuplicate))
                break;
        }
        if (setToDuplicateNum == setCache.length)
            return; // Set not found
        
        // The copy is made on the server, then given a name no current set uses, then saved.
        OperationSet duplicatedSet = oss.duplicateOperationSet((OperationSetID) setToDuplicate.getOID());
        String deconflictedName = testAndFixConflictedName(name);
        duplicatedSet.setName(deconflictedName);
        oss.updateOperationSet(duplicatedSet);
        // This reload has to come before addToQuickBackupSets: reloadQuickBackupCache drops list
        // IDs missing from storedSetCache, so the new set must already be fetched or its ID would
        // be removed from the quick backup list at once.
        loadOperationSetCache();
        addToQuickBackupSets(duplicatedSet);
        // Refreshes once more, then marks the manager changed and announces the new set.
        loadOperationSetCache();
        setChanged(this, true);
        firePropertyChange(kOperationSetsChangedPropertyName, true, false);
    }
    
    public OperationSet [] getQuickBackupSets() throws RemoteException, IOException
    {
        loadOperationSetCache();
        return quickBackupCache;
    }
    
    /**
     * Skips a set that is already listed; otherwise it appends the ID at the end, rebuilds the
     * cache, saves the list and fires. The set must already be in storedSetCache, or the rebuild
     * removes its ID again.
     */
    public void addToQuickBackupSets(OperationSet setToAdd) throws RemoteException, IOException
    {
        boolean isQuickBackupSet = quickBackupList.contains(setToAdd.getOID());
        if (isQuickBackupSet)
            return;
        
        quickBackupList.add((OperationSetID)setToAdd.getOID());
        reloadQuickBackupCache();
        storeQuickBackupList();
        firePropertyChange(kOperationSetsChangedPropertyName, true, false);
    }
    
    /**
     * Drops the set from the quick backup list before deleting it from storage; when the set was
     * listed, sets-changed fires twice.
     */
    public synchronized void removeOperationSet(OperationSet operationSetToRemove) throws RemoteException, IOException
    {
        internalRemoveQuickBackupSet(operationSetToRemove);
        oss.deleteObject(operationSetToRemove.getOID());
        loadOperationSetCache();
        firePropertyChange(kOperationSetsChangedPropertyName, true, false);
    }
    
    /**
     * Deletes the sets in array order, then reloads once and fires. If a delete throws, the loop
     * stops: earlier sets stay deleted and the cache is not reloaded.
     */
    public synchronized void removeOperationSets(OperationSet [] operationSetsToRemove) throws RemoteException, IOException
    {
        for (int removeBackupSetNum = 0; removeBackupSetNum < operationSetsToRemove.length; removeBackupSetNum++)
        {
            OperationSet removeSet = operationSetsToRemove[removeBackupSetNum];
            internalRemoveQuickBackupSet(removeSet);
            oss.deleteObject(removeSet.getOID());
        }
        loadOperationSetCache();
        firePropertyChange(kOperationSetsChangedPropertyName, true, false);
    }
    
    /**
     * Removes the set from the quick backup list only; the set itself stays in storage.
     */
    public synchronized void removeFromQuickBackupSets(OperationSet quickBackupSetToRemove) throws RemoteException, IOException
    {
        internalRemoveQuickBackupSet(quickBackupSetToRemove);
        loadOperationSetCache();
        firePropertyChange(kOperationSetsChangedPropertyName, true, false);
    }

    /**
     * Does nothing when the set is not listed. Otherwise it saves the list before rebuilding the
     * cache and fires an event, so public callers that fire again send two events.
     */
    private void internalRemoveQuickBackupSet(OperationSet quickBackupSetToRemove) throws RemoteException,
            IOException
    {
        boolean isQuickBackupSet = quickBackupList.contains(quickBackupSetToRemove.getOID());
        if (isQuickBackupSet)
        {
            quickBackupList.remove(quickBackupSetToRemove.getOID());
            storeQuickBackupList();
            reloadQuickBackupCache();
            firePropertyChange(kOperationSetsChangedPropertyName, true, false);
        }
    }

    /**
     * Swaps the set with the entry before it; the first entry and unlisted sets stay where they
     * are.
     */
    public synchronized void moveQuickBackupSetUp(OperationSet setToMove)
    {
        boolean isQuickBackupSet = quickBackupList.contains(setToMove.getOID());
        if (isQuickBackupSet)
        {
            int position = quickBackupList.indexOf(setToMove.getOID());
            if (position > 0)
            {
                int newPosition = position - 1;
                moveQuickBackupSetUpOrDown(setToMove, position, newPosition);
            }
        }
    }

    /**
     * Swaps the set with the entry after it; the last entry and unlisted sets stay where they are.
     */
    public synchronized void moveQuickBackupSetDown(OperationSet setToMove)
    {
        boolean isQuickBackupSet = quickBackupList.contains(setToMove.getOID());
        if (isQuickBackupSet)
        {
            int position = quickBackupList.indexOf(setToMove.getOID());
            if (position < quickBackupList.size() - 1)
            {
                int newPosition = position + 1;
               moveQuickBackupSetUpOrDown(setToMove, position, newPosition);
            }
        }
    }

    private void moveQuickBackupSetUpOrDown(OperationSet setToMove, 
            int position, int newPosition)
    {
        // belowSetID holds whatever ID sits at newPosition, whether above or below; the two
        // entries trade places, then the list is saved and the cache rebuilt in the new order.
        OperationSetID belowSetID = quickBackupList.get(newPosition);
        quickBackupList.set(newPosition, (OperationSetID) setToMove.getOID());
        quickBackupList.set(position, belowSetID);
        storeQuickBackupList();
        reloadQuickBackupCache();
        firePropertyChange(kOperationSetsChangedPropertyName, true, false);
    }
    
    /**
     * Changes the given set object and saves it without reloading the cache, so setCache shows the
     * new name only if that object is the cached one, or once a later refresh sees a newer change
     * time.
     */
    public void renameSet (OperationSet setToRename, String newName) throws RemoteException, IOException
    {
        setToRename.setName(newName);
        oss.updateOperationSet(setToRename);
        firePropertyChange(kOperationSetsChangedPropertyName, true, false);
    }
    /**
     * Stores the flag and sends a changed event through fireEventOnCorrectThread; the event's old
     * value is always the negation of newChanged, not the flag's previous value.
     */
    protected void setChanged(Object source, boolean newChanged)
    {
        boolean oldChanged = changed;
        changed = newChanged;
        PropertyChangeEvent changedEvent = new PropertyChangeEvent(source, "changed", new Boolean(!newChanged), new Boolean(newChanged));
        fireEventOnCorrectThread(changedEvent);
    }
    
    public boolean isChanged()
    {
        return changed;
    }
    
    /**
     * Builds the schedule text: execution dates joined by commas, then the initiating events, then
     * the next run time after now. Plain Date objects use the default SimpleDateFormat pattern;
     * any subclass, matched by exact class, uses its own toString. Example: two plain dates and
     * one event give "d1, d2, e1" plus the next-time text.
     */
    public String getScheduleLongDescription(ScheduledExecutionPlan curScheduledPlan)
    {
        Date executionDates[] = curScheduledPlan.getExecutionAtDates();
        boolean commaNeeded = false;
        Date curExecDate;
        String scheduleDescription = "";
        SimpleDateFormat dateFormatter = new SimpleDateFormat();
        for (int curDateNum = 0; curDateNum < executionDates.length; curDateNum++)
        {
            if (commaNeeded)
                scheduleDescription += ", ";
            commaNeeded = true;
            curExecDate = executionDates[curDateNum];
            if (curExecDate.getClass().equals(Date.class))
        		scheduleDescription += dateFormatter.format(curExecDate);
            else
                scheduleDescription += curExecDate.toString();
        }
        InitiatorEvent events[] = curScheduledPlan.getInitiatingEvents();
        if (events != null)
        {
            // With events but no dates, the still-empty description first passes through a
            // localized pattern; commaNeeded is still false, so the first event gets no leading
            // comma.
            if (executionDates.length == 0)
                scheduleDescription = MessageFormat.format(Localizable.getString("OperationSetManager.0"), new Object[]{scheduleDescription});
            for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
            {
                if (commaNeeded)
                    scheduleDescription += ", ";
                commaNeeded = true;
                scheduleDescription += events[curEventNum];
            }
        }
        // A null next time adds no suffix.
        Date nextBackupTime = curScheduledPlan.getNextExecutionTime(new Date());
        if (nextBackupTime != null)
            scheduleDescription += nextBackupTimeFormatter.format(new Object[]{nextBackupTime});
        return scheduleDescription;
    }
    
    /**
     * Null when no scheduled plan uses the set.
     */
    public String getScheduleDescriptionForSet(OperationSetID id) throws RemoteException, IOException
    {
        String returnDescription = null;
        ScheduledExecutionPlan schedulePlan = getSchedulePlanForSet(id);
        if (schedulePlan != null)
            returnDescription = getScheduleDescriptionForPlan(schedulePlan);
        
        return returnDescription;
    }
    
    /**
     * Looks only at scheduled plans and matches the backup or synchronization set in the first
     * action. The first match wins. Plans with no actions are skipped. Any exception is logged and
     * yields null.
     */
    public ScheduledExecutionPlan getSchedulePlanForSet(OperationSetID id) throws RemoteException, IOException
    {
        // Reads the cached summary list and cached plans, so plans created elsewhere show up only
        // after a poll or a reload.
        ScheduledExecutionPlan schedulePlan = null;
        try
        {
            ExecutionPlanDisplayInfo info[] = getExecutionPlansForUser();
            for (int curInfoNum = 0; curInfoNum < info.length; curInfoNum++)
            {
                ExecutionPlan curPlan = retrieveExecutionPlan(info[curInfoNum].getID());
                if (curPlan instanceof ScheduledExecutionPlan)
                {
                    ExecutionAction actions[] = curPlan.listExecutionActions();
                    if (actions == null || actions.length <= 0)
                        continue;
                    if (actions[0] instanceof BackupExecutionAction)
                    {
                        BackupSet backupSet = ((BackupExecutionAction)actions[0]).getBackupSet();
                        if (backupSet != null)
                        {
                            ObjectID oid = backupSet.getOID();
                            if (oid != null && oid.equals(id))
                            {
                                schedulePlan = (ScheduledExecutionPlan)curPlan;
                                break;
                            }
                        }
                    }
                    if (actions[0] instanceof SynchronizationExecutionAction)
                    {
                        ObjectID oid = ((SynchronizationExecutionAction)actions[0]).getSynchronizationSet().getOID();
                        if (oid != null && oid.equals(id))
                        {
                            schedulePlan = (ScheduledExecutionPlan)curPlan;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception in getSchedulePlanForSet"), e);
        }
        return schedulePlan;
    }
    
    /**
     * Goes through the plan cache, so a recently fetched plan is not fetched again.
     */
    public String getScheduleDescriptionForPlanID(ExecutionPlanID planID) throws RemoteException, IOException
    {
        ExecutionPlan curPlan = retrieveExecutionPlan(planID);
        return getScheduleDescriptionForPlan(curPlan);
    }
    
    /**
     * Describes a plan by its first action's set. No actions gives the damaged-plan text with the
     * plan's OID; an immediate plan uses the immediate pattern; a scheduled plan uses a pattern
     * and then has getScheduleLongDescription appended. Other plan types give null.
     */
    public String getScheduleDescriptionForPlan(ExecutionPlan curPlan)
    {
        ExecutionAction actions[] = curPlan.listExecutionActions();
        if (actions == null || actions.length <= 0)
            return damagedPlanNameFormatter.format(new Object[]{curPlan.getOID()});
        // Stays null when the first action is neither kind, and is passed to the formatter as
        // null.
        String actionLongDescription = null;
        if (actions[0] instanceof BackupExecutionAction)
        {
            BackupExecutionAction curBackupAction = (BackupExecutionAction)actions[0];
            BackupSet curBackupSet = curBackupAction.getBackupSet();
            actionLongDescription = curBackupSet.getLongDescription();
        }
        if (actions[0] instanceof SynchronizationExecutionAction)
        {
            SynchronizationExecutionAction curSyncAction = (SynchronizationExecutionAction)actions[0];
            SynchronizationSet curSyncSet = curSyncAction.getSynchronizationSet();
            actionLongDescription = curSyncSet.getLongDescription();
        }
        
        if (curPlan instanceof ImmediateExecutionPlan)
            return (immediatePlanDescFormatter.format(new Object[]{actionLongDescription}));
        else if (curPlan instanceof ScheduledExecutionPlan)
        {
            MessageFormat  formatter = scheduledPlanDescFormatter;
            ScheduledExecutionPlan curScheduledPlan = (ScheduledExecutionPlan) curPlan;
            Date executionDates[] = curScheduledPlan.getExecutionAtDates();
            // The at pattern is used only when the first date is not a RepeatingDate; no dates, or
            // a repeating first date, keep the scheduled pattern.
            if (executionDates.length > 0)
            {
                if (!(executionDates[0] instanceof RepeatingDate))
                {
                    formatter = atScheduledPlanDescFormatter;
                }
            }
            String planDescription = formatter.format(new Object[]{actionLongDescription});
            String scheduleDescription = getScheduleLongDescription(curScheduledPlan);
            planDescription +=scheduleDescription;
            
            return planDescription;
        }
        
        return null;
    }

    /**
     * Creates the plan on the storage, fills it, marks it ready and saves it with true, recording
     * the current user from UISecurityManager as initiator. No reload or event happens here, so
     * the plan list changes on the next poll.
     */
    public void createImmediateExecutionPlan(String planName, ExecutionAction action, User executeAsUser) throws RemoteException,
            IOException
    {
        ImmediateExecutionPlan newPlan = eps.createImmediateExecutionPlan();
        // A null executeAsUser leaves the plan's default in place.
        if (executeAsUser != null)
            newPlan.setExecuteAsUser(executeAsUser);
        newPlan.setName(planName);
        newPlan.appendExecutionAction(action);
        newPlan.setReadyToExecute(true);
        newPlan.setExecutionInitiatorUser(UISecurityManager.getSecurityManager().getCurrentUser());
        eps.updateExecutionPlan(newPlan, true);
        logger.info(new InfoLogMessage("Queuing plan for immediate execution, plan id = {0}", new Serializable[]{newPlan.getOID()}));
    }

    /**
     * Each element of events that is a Date becomes an execution date and each InitiatorEvent
     * becomes an initiating event; other objects are skipped. After saving, the plan list is
     * reloaded and plansChanged fires.
     */
    public void createScheduledExecutionPlan(String planName, ExecutionAction action, User executeAsUser, Object [] events) throws RemoteException,
            IOException
    {
        ScheduledExecutionPlan newPlan = eps.createScheduledExecutionPlan();
        newPlan.appendExecutionAction(action);
        for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
        {
            Object event = events[curEventNum];
            if (event instanceof Date)
            {
                Date eventDate = (Date)event;
                newPlan.addExecutionAtDate(eventDate);
            }
            if (event instanceof InitiatorEvent)
            {
                   newPlan.addInitiatorEvent((InitiatorEvent)event);
            }
        }
        newPlan.setExecutionInitiatorUser(UISecurityManager.getSecurityManager().getCurrentUser());
        eps.updateExecutionPlan(newPlan, true);
        loadExecutionPlanCache();
        logger.info(new InfoLogMessage("Scheduling plan for execution, plan id = {0}", new Serializable[]{newPlan.getOID()}));
        firePropertyChange(kExecutionPlansChangedPropertyName, false, true);
    }

    /**
     * Only scheduled plans are changed; any other plan is left alone. All dates and events are
     * cleared and rebuilt from events under the same rules as createScheduledExecutionPlan, then
     * the plan is saved with false.
     */
    public void changeScheduledPlanEvents(ExecutionPlanID changeID, Object [] events) throws RemoteException, IOException
    {
        ExecutionPlan editPlan = retrieveExecutionPlan(changeID);
        if (editPlan instanceof ScheduledExecutionPlan)
        {
            // This is the object held in executionPlanCache, so it is edited in place; the reload
            // after saving clears that cache.
            ScheduledExecutionPlan scheduledPlan = (ScheduledExecutionPlan)editPlan;
            scheduledPlan.clearDatesAndEvents();
            for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
            {
                Object event = events[curEventNum];
                if (event instanceof Date)
                {
                    Date eventDate = (Date)event;
                    scheduledPlan.addExecutionAtDate(eventDate);
                }
                if (event instanceof InitiatorEvent)
                {
                    if (event instanceof VolumeMountedEvent)
                    {
                    }
                    scheduledPlan.addInitiatorEvent((InitiatorEvent)event);
                }
            }
            eps.updateExecutionPlan(editPlan, false);
            loadExecutionPlanCache();
            firePropertyChange(kExecutionPlansChangedPropertyName, false, true);
        }
    }
    
    /**
     * Fetches from eps only on a cache miss; entries last until loadExecutionPlanCache clears
     * them.
     */
    public ExecutionPlan retrieveExecutionPlan(ExecutionPlanID id) throws RemoteException, IOException
    {
        ExecutionPlan returnPlan = (ExecutionPlan)executionPlanCache.get(id);
        if (returnPlan == null)
        {
            returnPlan = eps.retrieveExecutionPlan(id);
            executionPlanCache.put(id, returnPlan);
        }
        return returnPlan;
    }
    
    /**
     * Returns the cached summary without a remote call; null until setExecutionPlanStorage has
     * loaded it.
     */
    public ExecutionPlanDisplayInfo[] getExecutionPlansForUser() throws RemoteException, IOException
    {
        return userExecutionPlanInfoCache;
    }

    /**
     * Deletes the plan on the storage, then refreshes the summary list and fires plansChanged.
     */
    public void deleteExecutionPlan(ExecutionPlanID deleteID) throws RemoteException,
            IOException
    {
        eps.deleteExecutionPlan(deleteID);
        loadExecutionPlanCache();
        firePropertyChange(kExecutionPlansChangedPropertyName, false, true);
    }
}
