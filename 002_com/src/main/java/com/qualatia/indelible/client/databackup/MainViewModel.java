/*
 * Acts as the view model behind the data backup main window. It holds the source, destination,
 * schedule, passphrase, rule and about-box sub-models, a cached array of saved operation sets from
 * the OperationSetManager, and a selection index `selectedSetNum`, where an index equal to the
 * cache length means the unsaved custom selection. makeGoSet turns the current selection into a
 * BackupSet or SynchronizationSet. fillInPlan wraps that set in an execution action, and the plan
 * is stored through the ExecutionPlanStorage for immediate or scheduled runs. Saving and deleting
 * go through the OperationSetStorage and then reload the cache and find the selection again.
 * setBackupSetStorage and setExecutionPlanStorage must be called before saving, deleting or
 * executing, because `bss` and `eps` start out null.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.EncryptedBackupExecutionAction;
import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ExecutionPlan;
import com.qualatia.indelible.client.ExecutionPlanStorage;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.OperationSetStorage;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.SynchronizationExecutionAction;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.client.VolumeMountedEvent;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.logging.DebugLogMessage;
import com.qualatia.indelible.client.logging.ErrorLogMessage;
import com.qualatia.indelible.client.logging.InfoLogMessage;
import com.qualatia.indelible.client.macos.macosx.MacOSXLocalFSBackupDest;
import com.qualatia.indelible.client.windows.Windows2000LocalFSBackupDest;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.Volume;
import com.qualatia.util.macos.macosx.MacOSXSystemInfo;
import com.qualatia.util.rules.Rule;
import com.qualatia.util.windows.Windows2000SystemInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;

public class MainViewModel extends DataBackupChangeModel implements
        PropertyChangeListener {

    /**
     * Both flags must be true for a custom set to be savable. They become true together when a
     * saved set is selected and are cleared together when the custom selection is reset.
     */
    private boolean sourceSelected;
    private boolean destSelected;
    /**
     * Storage used to save and delete operation sets; the same object is handed to the
     * OperationSetManager.
     */
    private OperationSetStorage bss;
    private ExecutionPlanStorage eps;
    /**
     * Raised only while changeToCustom copies the old saved set into the sub-models, and lowered
     * right after; it is package-visible so other classes in this package can check it.
     */
    boolean squelchReadInfo;
    MultipleDVSelectorModelGlue sourceModel;
    BackupDestinationModelGlue destModel;
    ScheduleBackupModel scheduleModel;
    PassPhraseEntryModel passPhraseEntryModel;
    SinglePassPhraseEntryModel singlePassPhraseEntryModel;
    AboutBoxModel aboutBoxModel;
    RuleBuilderModel ruleBuilderModel;
    DefaultDestinationSelectorModel defaultDestinationSelectorModel;
    OperationSetManager osm;
    /**
     * Snapshot of the manager's sets. Indices 0 to length-1 are saved sets, and index length
     * stands for the custom selection, which has no entry in the array.
     */
    OperationSet [] setCache;
    /**
     * Pending set built by prepareToSaveCustomSet; saveCustomSet(name) consumes it and
     * cancelSaveCustomSet drops it.
     */
    OperationSet saveCustomSet;
    /**
     * Defaults to 0, so after construction the first saved set is selected, or the custom
     * selection if the cache is empty.
     */
    int selectedSetNum;
    /**
     * Rule objects applied as exclude rules to whatever set makeGoSet builds.
     */
    Vector ignoreRules;
    Logger logger = Logger.getLogger(getClass());
    LocalFSBackupDest customBackupDest;

    /**
     * Builds the sub-models, wires their change listeners, then loads the set cache. The listeners
     * are registered before anything can fire, so early changes in the destination or source
     * models still reach this model's listeners.
     */
    public MainViewModel()
    {
        sourceSelected = false;
        destSelected = false;
        squelchReadInfo = false;
        destModel = new BackupDestinationModelGlue(this, false);
        sourceModel = new MultipleDVSelectorModelGlue(this);
        scheduleModel = new ScheduleBackupModel();
        // Only the "destination" property counts as choosing a destination; it sets destSelected
        // and is relayed as "destinationChanged". Other destination properties are ignored here.
        destModel.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals(
                        "destination")) //$NON-NLS-1$
                {
                    setDestinationSelected(true);
                    firePropertyChange("destinationChanged", false, true); //$NON-NLS-1$
                    logger.debug(new DebugLogMessage("MainViewModel firing destinationChanged")); //$NON-NLS-1$
                }
            }
            
        });
        // Any source model change is relayed as "sourceChanged"; sourceSelected itself is not
        // touched here.
        sourceModel.addPropertyChangeListener(new PropertyChangeListener()
                {
                    public void propertyChange(PropertyChangeEvent evt) {
                        firePropertyChange("sourceChanged", false, true); //$NON-NLS-1$
                     
                    }
            
                });
        scheduleModel.addPropertyChangeListener(this);
        ignoreRules = new Vector();
        passPhraseEntryModel = new PassPhraseEntryModel();
        singlePassPhraseEntryModel = new SinglePassPhraseEntryModel();
        aboutBoxModel = new AboutBoxModel();
        ruleBuilderModel = new RuleBuilderModel();
        defaultDestinationSelectorModel = new DefaultDestinationSelectorModel();
        osm = OperationSetManager.getOperationSetManager();
        // An empty array is assigned first so that a failed load below leaves a usable, empty
        // cache, in which index 0 means custom.
        setCache = new OperationSet[0];
        try {
            setCache = osm.getOperationSets();
        } catch (RemoteException e) {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception RemoteException", e); //$NON-NLS-1$
        } catch (IOException e) {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception IOException", e); //$NON-NLS-1$
        }
        // Any manager change reloads the cache and finds the current selection again through
        // osmChange.
        osm.addPropertyChangeListener(new PropertyChangeListener()
                {
                    public void propertyChange(PropertyChangeEvent evt) {
                        osmChange();
                    }
            
                });
    }
    
    public void setBackupSetStorage(OperationSetStorage newBSS)
    {
        // The storage is kept locally for save and delete, and also given to the manager so its
        // reads use the same store.
        bss = newBSS;
        osm.setOperationSetStorage(bss);
    }
    
    public void setExecutionPlanStorage(ExecutionPlanStorage newEPS)
    {
        eps = newEPS;
    }
    
    public boolean isCurrentSetDeletable()
    {
        // Can't be custom, must be on server
        if (!isCustomSelected() && getOperationSetAtIndex(selectedSetNum).getID() != null)
            return true;
        return false;
    }
    
    public boolean isCurrentSetSavable()
    {
        // Must be custom & have both source & destination selected
        if (isCustomSelected() && sourceSelected && destSelected)
            return true;
        return false;
    }

    /**
     * Creates an operation set representing the current UI selections, or returns the
     * selected saved set if a custom set is not selected.
     * @return the operation set, or null if it could not be created
     */
    OperationSet makeGoSet()
    {
        // A saved set is returned exactly as cached; the current ignoreRules are not applied to
        // it.
        if (!isCustomSelected())
        {
            return getOperationSetAtIndex(selectedSetNum);
        }
        OperationSet returnSet;
        try
        {
            // The destination's options decide the set type: synchronize builds a two-sided
            // SynchronizationSet, and anything else builds a BackupSet.
            LocalFSBackupDest goDest = destModel.getBackupDestination();
            if (goDest.getOptions().isSynchronize())
            {
                SynchronizationSet goSet = new SynchronizationSet();
                LocalFSBackupDest primary = null;
                
                // Only the first source item is used, as the primary side; it is either a
                // ClientFile or a Volume, whose root folder is used.
                Object source = sourceModel.getItemAt(0);
                ClientFile primaryRoot;
                if (source instanceof ClientFile)
                    primaryRoot = (ClientFile)source;
                else
                    primaryRoot = ((Volume)source).getRoot();
                
                // The primary destination class is chosen by platform, either Mac OS X or Windows
                // 2000.
                if (SystemInfo.getSystemInfo() instanceof MacOSXSystemInfo)
                        primary = new MacOSXLocalFSBackupDest(primaryRoot);
                if (SystemInfo.getSystemInfo() instanceof Windows2000SystemInfo)
                        primary = new Windows2000LocalFSBackupDest(primaryRoot);
                // A fresh destination object is created for the same root and read from disk, so
                // options already stored at that location can be detected.
                LocalFSBackupDest secondary = LocalFSBackupDest.getLocalFSBackupDest(goDest.getRoot());
                secondary.readInfo();
                // Try to bring in the options on the remote destination in case they
                // Were set up on a different instance or were moved
                if (secondary.getOptions().isSynchronize())
                {
                    // The stored options are replaced by the ones chosen in the UI. The object
                    // that was read from disk then becomes the secondary, keeping the rest of its
                    // on-disk info.
                    secondary.resetOptions();
                    secondary.addOption(goDest.getOptions());
                    goDest = secondary;
                }
                // The primary gets the same options as the secondary, so both sides of the
                // synchronization share one configuration.
                primary.readInfo();
                primary.resetOptions();
                primary.addOption(goDest.getOptions());
                goSet.setPrimary(primary);
                
                goSet.setSecondary(goDest);
                returnSet = goSet;
            }
            else
            {
                BackupSet goSet = new BackupSet();
                goSet.setIncrementalLevel(destModel.getIncrementalLevel());
                // Keys are only needed when password protection is on and the destination does not
                // already carry keys.
                if (goDest.getOptions().isPasswordProtected() && goDest.getEncryptionKeys() == null)
                {
                    PBEKeySpec passPhraseSpec = new PBEKeySpec(passPhraseEntryModel.getPassPhrase());
                    
                    // We need to bring in the backup dest encryption keys
                    LocalFSBackupDest checkDest = LocalFSBackupDest.getLocalFSBackupDest(goDest.getRoot());
                    try {
                        // A read failure is only logged; the check below then runs on whatever
                        // options the unread object reports.
                        checkDest.readInfo();
                    } catch (IOException e) {
                        Logger exceptionLogger = Logger.getLogger(getClass());
                        exceptionLogger.error("Caught exception IOException", e); //$NON-NLS-1$
                    }
                    // If there are keys there, we need to check the passphrase
                    if (checkDest.getOptions().isPasswordProtected())
                    {
                        EncryptionKeys checkKeys = checkDest.getEncryptionKeys();
                        try {
                            // A wrong passphrase, or any exception while checking it, makes
                            // makeGoSet return null instead of a set.
                            if (!checkKeys.checkPassPhrase(passPhraseSpec))
                                return null;
                        } catch (Exception e)
                        {
                            Logger exceptionLogger = Logger.getLogger(getClass());
                            exceptionLogger.error("Caught exception checking keys", e); //$NON-NLS-1$
                            return null;
                        }
                        // Looks like we've got the matching passphrase, set the keys up
                        goDest.setEncryptionKeys(checkKeys);
                    }
                    else
                    {
                        // We don't appear to have any existing keys, set up the new ones
                        EncryptionKeys newKeys = new EncryptionKeys(passPhraseSpec, true);
                        goDest.setEncryptionKeys(newKeys);
                    }
                }
                
                // The backup set has exactly one destination, the one built from the UI;
                // fillInPlan reads it back as element 0.
                goSet.addBackupDest(goDest);
                
                // Each source item is added under its own type, ClientFile or Volume, so files and
                // whole volumes can be mixed.
                for (int sourceNum = 0; sourceNum < sourceModel.getNumberOfItems(); sourceNum++)
                {
                    Object curRoot = sourceModel.getItemAt(sourceNum);
                    if (curRoot instanceof  ClientFile)
                    {
                        goSet.addSourceRoot((ClientFile)curRoot);
                    } else
                    {
                        goSet.addSourceRoot((Volume)curRoot);
                    }
                }
                returnSet = goSet;
            }
            
            // Exclude rules are added after either branch, so backup and synchronization sets both
            // get them.
            for (int curRuleNum = 0; curRuleNum < ignoreRules.size(); curRuleNum++)
            {
                returnSet.addExcludeRule((Rule) ignoreRules.get(curRuleNum));
            }
        } catch (Exception ex)
        {
            // Any failure gives null. fillInPlan then fails when it reads the name and throws
            // IllegalStateException, and prepareToSaveCustomSet passes the null on.
            returnSet = null;
        }
        return returnSet;
    }
    
    /**
     * Returns true if any source or local filesystem destination of a backup set, or either local
     * side of a synchronization set, is on a network filesystem. Destinations that are not local
     * filesystem ones, and any other set type, are skipped.
     */
    boolean mustAccessAsUser (OperationSet checkSet)
    {
        if (checkSet instanceof BackupSet)
        {
            BackupSet checkBackupSet = (BackupSet)checkSet;
            BackupSrc [] srcs = checkBackupSet.getBackupSrcs();
            for (int curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
            {
                // A source holds either a whole volume or a root file; for a root file, its
                // containing volume is checked.
                if (srcs[curSrcNum].getSourceVolume() != null)
                {
                    if (mustAccessAsUser(srcs[curSrcNum].getSourceVolume()))
                        return true;
                }
                else
                {
                    if (mustAccessAsUser((srcs[curSrcNum].getBackupSrcRoot())))
                        return true;
                }
            }
            
            BackupDest [] dests = checkBackupSet.getBackupDestinations();
            for (int curDestNum = 0; curDestNum < dests.length; curDestNum++)
            {
                if (dests[curDestNum] instanceof LocalFSBackupDest)
                {
                    LocalFSBackupDest curDest = (LocalFSBackupDest)dests[curDestNum];
                    if (mustAccessAsUser(curDest.getRoot()))
                        return true;
                }
            }
        }
        if (checkSet instanceof SynchronizationSet)
        {
            SynchronizationSet checkSyncSet = (SynchronizationSet)checkSet;
            BackupDest primary = checkSyncSet.getPrimary();
            if (primary instanceof LocalFSBackupDest)
            {
                if (mustAccessAsUser(((LocalFSBackupDest)primary).getRoot()))
                    return true;
            }
            BackupDest secondary = checkSyncSet.getSecondary();
            if (secondary instanceof LocalFSBackupDest)
            {
                if (mustAccessAsUser(((LocalFSBackupDest)secondary).getRoot()))
                    return true;
            }
        }
        return false;
    }
    
    boolean mustAccessAsUser(ClientFile checkFile)
    {
        // A file is judged by the volume it lives on.
        Volume checkVolume = checkFile.getVolume();
        return mustAccessAsUser(checkVolume);
    }
    
    boolean mustAccessAsUser(Volume checkVolume)
    {
        // Network file systems must be accessed as the current user
        if (checkVolume.getFsType().equals("afpfs") || //$NON-NLS-1$
                checkVolume.getFsType().equals("smbfs") || //$NON-NLS-1$
                checkVolume.getFsType().equals("cifs") //$NON-NLS-1$
                )
            return true;
        return false;
    }
    
    /**
     * Fills the plan from makeGoSet(). Any failure is printed and rethrown as an unchecked
     * exception, so callers do not mark or store a partly filled plan.
     */
    void fillInPlan (ExecutionPlan fillInPlan)
    {
        try {
            // A null set from makeGoSet passes the user check below (instanceof is false) and then
            // fails at getName, which lands in the catch.
            OperationSet goSet = makeGoSet();
            // Set the user to run as so we get the correct privilege level.  This is only needed
            // when network-mounted volumes are involved.
            logger.debug("Checking for what user to run as"); //$NON-NLS-1$
            // The plan runs as the current UI user only when a network volume is involved;
            // otherwise no user is set on the plan.
            if (mustAccessAsUser(goSet))
            {
                logger.debug(new StringBuffer("Setting user to run as as ").append(UISecurityManager.getSecurityManager().getCurrentUser()).toString()); //$NON-NLS-1$
                fillInPlan.setExecuteAsUser(UISecurityManager.getSecurityManager().getCurrentUser());
            }
            ExecutionAction execAction = null;
            
            if (goSet instanceof BackupSet)
            {
                // Only the first destination decides whether the encrypted action is used;
                // makeGoSet always puts exactly one there.
                BackupDest goDest = ((BackupSet)goSet).getBackupDestinations()[0];
                BackupExecutionAction newBackupAction;
                if (goDest.getOptions().isPasswordProtected())
                {
                    newBackupAction = new EncryptedBackupExecutionAction ();
                }
                else
                    newBackupAction = new BackupExecutionAction();

                newBackupAction.setBackupSet((BackupSet)goSet);
                execAction = newBackupAction;
                logger.info(new InfoLogMessage("Backup set = \"{0}\", id = {1}", //$NON-NLS-1$
                        new Object [] {((BackupSet)goSet).getName(),
                        ((BackupSet)goSet).getID()}));
            }
            // Any set that is neither a backup nor a synchronization set gets no action; the plan
            // still receives its name.
            if (goSet instanceof SynchronizationSet)
            {
                SynchronizationExecutionAction newSyncAction = new SynchronizationExecutionAction();
                newSyncAction.setSynchronizationSet((SynchronizationSet)goSet);
                execAction = newSyncAction;
                logger.info(new InfoLogMessage("Synchronization set = \"{0}\", id = {1}", //$NON-NLS-1$
                        new Object [] {((SynchronizationSet)goSet).getName(),
                        ((SynchronizationSet)goSet).getID()}));
            }
            fillInPlan.setName(goSet.getName());
            if (execAction != null)
                fillInPlan.appendExecutionAction(execAction);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            // The original failure is kept as the cause, so callers can tell why the plan could
            // not be filled.
            throw new IllegalStateException("Could not fill in execution plan", ex); //$NON-NLS-1$
        }
    }
    
    /**
     * Steps run in order: create the plan, fill it, mark it ready, record the initiating user,
     * then store it. If fillInPlan throws, the ready flag and the update are skipped and the error
     * is only printed.
     */
    void createAndExecuteBackupSet()
    {
        try
        {
            logger.info("Creating plan for immediate execution"); //$NON-NLS-1$
            ImmediateExecutionPlan iep = eps.createImmediateExecutionPlan();
            fillInPlan(iep);
            iep.setReadyToExecute(true);
            iep.setExecutionInitiatorUser(UISecurityManager.getSecurityManager().getCurrentUser());
            // The plan is stored only after it is complete and marked ready, so the stored copy
            // already carries its action and user.
            eps.updateExecutionPlan(iep, true);
            logger.info(new InfoLogMessage("Queuing plan for immediate execution, plan id = {0}", //$NON-NLS-1$
                    new Object [] {iep.getID()}));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Copies each schedule entry into a new scheduled plan as either a date or a trigger event,
     * then fills and stores it the same way as an immediate plan. Failures are only printed.
     */
    void createAndSchedulePlan ()
    {
        try {
            logger.info("Creating plan for scheduled execution"); //$NON-NLS-1$
            ScheduledExecutionPlan newPlan = eps.createScheduledExecutionPlan();
            for (int curEventNum = 0; curEventNum < scheduleModel.getNumEvents(); curEventNum++)
            {
                Object event = scheduleModel.getEventAtIndex(curEventNum);
                // A Date entry becomes a run at that moment. Entries that are neither dates nor
                // initiator events are ignored.
                if (event instanceof Date)
                    newPlan.addExecutionAtDate((Date) event);
                if (event instanceof InitiatorEvent)
                {
                    // A volume-mounted entry from the schedule model is replaced by one bound to
                    // the destination's volume, so the plan triggers when the backup target is
                    // mounted.
                    if (event instanceof VolumeMountedEvent)
                    {
                        Volume mountEventVolume = destModel.getVDModel().getSelectedVolume();
                        if (mountEventVolume == null)
                        {
                            // We need to manually create the mounted volume event because the we did the selection by putting
                            // the path in the text field instead of selecting the volume.
                            mountEventVolume = SystemInfo.getSystemInfo().getVolumeManager().getVolumeForPath(destModel.getVDModel().getSelectedDirectory().getAbsolutePath());
                        }
                        event = new VolumeMountedEvent(mountEventVolume);
                    }
                        // Every initiator event, whether replaced or not, is added as a trigger.
                        newPlan.addInitiatorEvent((InitiatorEvent) event);
                }
            }
            // Triggers are added before the plan is filled, and nothing is stored if filling
            // throws.
            fillInPlan(newPlan);
            newPlan.setExecutionInitiatorUser(UISecurityManager.getSecurityManager().getCurrentUser());
            eps.updateExecutionPlan(newPlan, true);
            logger.info(new InfoLogMessage("Scheduling plan for execution, plan id = {0}", //$NON-NLS-1$
                    new Object [] {newPlan.getID()}));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports the old value as the opposite of the new one, so listeners always see a change, even
     * when the flag already had that value.
     */
    void setDestinationSelected(boolean newValue)
    {
        destSelected = newValue;
        {
            logger.debug(new DebugLogMessage("MainViewModel firing destSelected")); //$NON-NLS-1$
            firePropertyChange("destSelected", !newValue, newValue); //$NON-NLS-1$
        }

    }

    void setSourceSelected(boolean newValue)
    {
        // Same pattern as setDestinationSelected, for the source flag.
        sourceSelected = newValue;
        {
            logger.debug(new DebugLogMessage("MainViewMovel firing sourceSelected")); //$NON-NLS-1$
            firePropertyChange("sourceSelected", !newValue, newValue); //$NON-NLS-1$
        }
            
    }

    public boolean isDestSelected()
    {
        return destSelected;
    }

    public boolean isSourceSelected()
    {
        return sourceSelected;
    }

    public BackupDestinationSelectorModel getDestModel()
    {
        return destModel;
    }

    /**
     * Editing rules turns the selection into a custom one first, copying the saved set's sources
     * and destination, so the edited rules are never attached to a saved set.
     */
    public void addIgnoreRule(Rule addRule)
    {
        ignoreRules.add(addRule);
        changeToCustom();
        firePropertyChange("ruleAdded", false, true); //$NON-NLS-1$
    }
    
    public void removeRule(int index)
    {
        ignoreRules.remove(index);
        changeToCustom();
        // The event carries -1 as the old value and the removed position as the new value, so
        // listeners can tell which row went away.
        firePropertyChange("ruleRemoved", -1, index); //$NON-NLS-1$
    }
    
    public int getNumIgnoreRules()
    {
        return ignoreRules.size();
    }
    
    public Rule getIgnoreRule(int ruleIndex)
    {
        return (Rule) ignoreRules.get(ruleIndex);
    }

    public MultipleDVSelectorModel getSourceModel()
    {
        return sourceModel;
    }

    public ScheduleBackupModel getScheduleModel() {
        return scheduleModel;
    }

    public PassPhraseEntryModel getPassPhraseEntryModel() {
        return passPhraseEntryModel;
    }

    public RuleBuilderModel getRuleBuilderModel() {
        return ruleBuilderModel;
    }
    
    public String [] getOperationSetNames(){
        // The array is one longer than the cache, and its last entry is the custom label. For
        // example, 3 saved sets give 4 names, with index 3 meaning custom, which matches the
        // selection index.
        String[] setNames = new String[getNumberOfOperationSets() + 1];
        for (int curSetNum = 0; curSetNum < getNumberOfOperationSets(); curSetNum++)
        {
            setNames[curSetNum] = setCache[curSetNum].getName();
        }
        setNames[getNumberOfOperationSets()] = Messages.getString("MainViewController.18"); //$NON-NLS-1$
        return setNames;
    }

    public OperationSet getOperationSetAtIndex(int setNum)
    {
        return setCache[setNum];
    }
    
    /**
     * An index equal to the set count selects the custom mode. Any other index loads that saved
     * set: sources are reset, the rule list is replaced by the set's exclude rules, and both
     * selected flags become true.
     */
    public void setOperationSet(int inSetIndex)
    {
        if (inSetIndex == getNumberOfOperationSets())
        {
            setCustomOperationSet();
        } else
        {
            sourceModel.reset();
            OperationSet inSet = getOperationSetAtIndex(inSetIndex);
            selectedSetNum = inSetIndex;
            ignoreRules.removeAllElements();
            // The cleared list is signaled with old value -1 and new value 0, followed by one
            // "ruleAdded" per copied rule.
            firePropertyChange("ruleRemoved", -1, 0); //$NON-NLS-1$
            Rule [] excludeRules = inSet.getExcludeRules();
            if (excludeRules != null)
            {
                for (int curExcludeRule = 0; curExcludeRule < excludeRules.length; curExcludeRule++)
                {
                    ignoreRules.add(excludeRules[curExcludeRule]);
                    firePropertyChange("ruleAdded", false, true); //$NON-NLS-1$
                }
            }
            // These flags are set directly, without "sourceSelected" or "destSelected" events. The
            // single "operationSetSet" event at the end announces the new state.
            sourceSelected = true;
            destSelected = true;
        }
        logger.debug(new DebugLogMessage("squelchEvents set to false")); //$NON-NLS-1$
        firePropertyChange("operationSetSet", false, true); //$NON-NLS-1$
    }
    
    /**
     * Turns the current saved selection into a custom one that starts with the same sources and
     * destination. It does nothing if custom is already selected.
     */
    void changeToCustom()
    {
        if (isCustomSelected())
            return;
        
        squelchReadInfo = true;
        // The saved set must be fetched before the index moves, because afterwards the index
        // points past the cache.
        OperationSet selectedSet = getOperationSetAtIndex(selectedSetNum);
        selectedSetNum = getNumberOfOperationSets();
        sourceModel.setSourcesFromOperationSet(selectedSet);
        destModel.setDestinationFromOperationSet(selectedSet);
        firePropertyChange("operationSetSet", false, true); //$NON-NLS-1$
        squelchReadInfo = false;
    }
    public int getNumberOfOperationSets() {
        
        return setCache.length;
    }
    /**
     * Clears the selection to an empty custom state: no sources, no destination, no rules, both
     * flags false. The destination's backup settings are reset to fixed defaults. Unlike
     * setOperationSet, this method fires no "operationSetSet" event itself.
     */
    public void setCustomOperationSet() {
        selectedSetNum = getNumberOfOperationSets();
        sourceModel.reset();
        destModel.getVDModel().setSelected((ClientFile)null);
        sourceSelected = false;
        destSelected = false;
        ignoreRules.removeAllElements();
        firePropertyChange("ruleRemoved", -1, 0); //$NON-NLS-1$

        destModel.setBackupType(2);
        destModel.setCreateNewFolders(true);
        destModel.setCompressed(false);
        destModel.setMissingItemsAction(256);
        customBackupDest = null;
    }
    public int getSelectedSetNum() {
        return selectedSetNum;
    }
    
    public String getLongDescriptionForIndex(int indexNum)
    {
        // The custom index has no cached set, so it gets a fixed localized description.
        if (indexNum == getNumberOfOperationSets())
        {
            return Messages.getString("MainViewController.1"); //$NON-NLS-1$
        } else
        {
            return getOperationSetAtIndex(indexNum).getLongDescription();
        }
    }

    public OperationSet getSelectedSet()
    {
        // Callers get null for the custom selection, because it has no cached set.
        if (isCustomSelected())
            return null;
        return getOperationSetAtIndex(selectedSetNum);
    }

    /**
     * Registered on the schedule model in the constructor.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Schedule changes need no handling here
        
    }

    public SinglePassPhraseEntryModel getSinglePassPhraseEntryModel() {
        return singlePassPhraseEntryModel;
    }

    public AboutBoxModel getAboutBoxModel() {
        return aboutBoxModel;
    }
    
    public void setExecutorControl(ExecutorControl newExecutorControl)
    {
        aboutBoxModel.setExecutorControl(newExecutorControl);
    }
    
    /**
     * Refuses with IllegalArgumentException unless custom is selected with a source and a
     * destination. The built set is kept for saveCustomSet(name) and may be null if makeGoSet
     * failed.
     */
    public OperationSet prepareToSaveCustomSet()
    {
        if (!isCurrentSetSavable())
            throw new IllegalArgumentException("Can't save current custom set"); //$NON-NLS-1$
        saveCustomSet = makeGoSet();
        return saveCustomSet;
    }
    
    public void cancelSaveCustomSet()
    {
        saveCustomSet = null;
    }
    
    /**
     * Names and stores the pending set, reloads the cache, and selects the stored set by ID. If
     * the storage call fails, the method returns without touching the cache or the selection.
     */
    public void saveCustomSet(String name)
    {
        logger.debug(new DebugLogMessage("Saving selected set as {0}", new Object [] {name})); //$NON-NLS-1$
        // Savability is checked again because the selection may have changed since
        // prepareToSaveCustomSet.
        if (!isCurrentSetSavable())
            return;
        saveCustomSet.setName(name);
        try {
            // The stored copy returned by the storage replaces the pending set, so its ID, rather
            // than the pre-save object's, is used to find it in the reloaded cache.
            saveCustomSet = bss.updateOperationSet(saveCustomSet);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        OperationSet setToSelect = saveCustomSet;
        try {
            setCache = osm.getOperationSets();
            // Falls back to the first set if no cached set has the same ID. Sets without an ID
            // never match.
            selectedSetNum = 0;
            for (int curSetNum = 0; curSetNum < getNumberOfOperationSets(); curSetNum++)
            {
                OperationSet curSet = setCache[curSetNum];
                if (curSet.getID() != null && curSet.getID().equals(saveCustomSet.getID()))
                    selectedSetNum = curSetNum;
            }
        } catch (RemoteException e1) {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception RemoteException", e1); //$NON-NLS-1$
        } catch (IOException e1) {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception IOException", e1); //$NON-NLS-1$
        }
        
        // A second reload through osmChange finds the saved set again with equals and fires the
        // set-list events for listeners.
        osmChange();
    }

    public void deleteSelectedSet() {
        // With the custom selection nothing is deleted. Otherwise the set is removed by ID, and
        // the cache and selection are refreshed only when the delete succeeds.
        if (!isCustomSelected())
        {
            try {
                bss.deleteOperationSet(getOperationSetAtIndex(selectedSetNum).getID());
                osmChange();
            } catch (RemoteException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new ErrorLogMessage("Caught exception RemoteException"), e); //$NON-NLS-1$
            } catch (IOException e) {
                Logger exceptionLogger = Logger.getLogger(getClass());
                exceptionLogger.error(new ErrorLogMessage("Caught exception IOException"), e); //$NON-NLS-1$
            }
        }
    }

    public DefaultDestinationSelectorModel getDefaultDestinationSelectorModel() {
        return defaultDestinationSelectorModel;
    }
    
    /**
     * Remembers the selected saved set, reloads the cache, and moves the index to an equal set in
     * the new array. If several sets are equal, the last one wins. If none is found, the index
     * falls to 0, which means custom when the new cache is empty.
     */
    public void osmChange()
    {
        try {
            OperationSet selectedSet = null;
            if (!isCustomSelected())
                selectedSet = getOperationSetAtIndex(selectedSetNum);
            
            setCache = osm.getOperationSets();
            if (selectedSet != null)
            {
                // Make sure the set we were selecting still exists.  Simple implementation is that there is an equal set
                // in the array (test via ".equals")  Note that this assumes the user doesn't have two sets with the same name,
                // source and destination and that the order doesn't change.  Generally this is probably a safe assumption.
                int newSetIndex = -1;
                for (int curSetNum = 0; curSetNum < getNumberOfOperationSets(); curSetNum++)
                {
                    if (setCache[curSetNum].equals(selectedSet))
                        newSetIndex = curSetNum;
                }
                if (newSetIndex == -1)
                    selectedSetNum = 0;
                else
                    selectedSetNum = newSetIndex;
            }
            else
            {
                // A custom selection must move to the new length to stay custom. For example,
                // going from 3 to 4 sets moves the index from 3 to 4; keeping 3 would select the
                // new fourth set.
                selectedSetNum = getNumberOfOperationSets();
            }
            // "operationSetsChanged" tells listeners to rebuild the set list; "operationSetSet"
            // tells them the selection was reapplied.
            firePropertyChange("operationSetsChanged", true, false); //$NON-NLS-1$
            firePropertyChange("operationSetSet", false, true); //$NON-NLS-1$
            
        } catch (RemoteException e) {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception RemoteException", e); //$NON-NLS-1$
        } catch (IOException e) {
            Logger exceptionLogger = Logger.getLogger(getClass());
            exceptionLogger.error("Caught exception IOException", e); //$NON-NLS-1$
        }
    }
    public boolean isCustomSelected() {
        // Custom means the index is exactly one past the last cached set. An empty cache with
        // index 0 therefore counts as custom.
        if (selectedSetNum == getNumberOfOperationSets())
            return true;
        return false;
    }
}
