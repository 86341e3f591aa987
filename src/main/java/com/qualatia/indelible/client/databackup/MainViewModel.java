/*
 * Holds the editing state of the operation set (backup or synchronization set) that is selected
 * from the OperationSetManager's quick backup set list, and owns the child models used by the
 * dialogs of this window. The manager's change events run osmChange, which finds the previously
 * selected set again by equality and reloads it through setOperationSet into operationSetModel.
 * Property events from operationSetModel are fired again under this model's own names. Running or
 * scheduling builds an ExecutionAction with createActionForSet and hands it to the manager, with
 * the current user only when network volumes are involved. setExecutorControl must be called
 * before isCurrentSetRunningOrQueued or jobExecuting, which otherwise throw NullPointerException.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.EncryptedBackupExecutionAction;
import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.SynchronizationExecutionAction;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.client.VolumeMountedEvent;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.ClientFile;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.logging.DebugLogMessage;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;

/**
 * MainViewModel is the model behind the JWindow that allows the user to select source and destinations to backup.  It stores the state of edits
 * to a BackupSet
 */
public class MainViewModel extends DataBackupChangeModel
{
	/**
	 * Written only by setSourceSelected and setDestinationSelected, which also fire the matching
	 * property change.
	 */
	private boolean sourceSelected, destSelected;
	private ExecutionPlanStorage eps;
	private OperationSetModel operationSetModel;
	private ScheduleBackupModel scheduleModel;
	private PassPhraseEntryModel passPhraseEntryModel;
	private RenameSetModel renameSetModel;
	private SinglePassPhraseEntryModel singlePassPhraseEntryModel;
	private AboutBoxModel aboutBoxModel;
	private RuleBuilderModel ruleBuilderModel;
private DefaultDestinationSelectorModel defaultDestinationSelectorModel;
	/**
	 * Shared manager singleton fetched in the constructor; every index-based lookup in this class
	 * goes through it.
	 */
	private OperationSetManager osm;
	/**
	 * Identifier of the loaded stored set, passed to osm.saveSet; null while a new set is shown or
	 * when saveSet is asked for a new copy.
	 */
	private OperationSetID oid;
	/**
	 * Index into the quick backup set list; while creating it equals the set count, which points
	 * at the extra placeholder slot.
	 */
	private int selectedSetNum;
	/**
	 * While creating is true, the name and schedule arrays carry one extra trailing slot for the
	 * unsaved set.
	 */
	private boolean creating = false, editing = false;
	private ExecutorControl executorControl;
	/**
	 * This flag and forceNewBaseLine are copied into the next backup action and cleared by every
	 * setOperationSet call, so they must be set after selecting a set.
	 */
	private boolean ignoreFastStartInfo;
	private boolean forceNewBaseLine;
	private Logger logger = Logger.getLogger(getClass());
	
	public static final String kOperationSetsChangedPropertyName = "operationSetsChanged";
	public static final String kOperationSetPropertyName = "operationSetSet";
	public static final String kRunnablePropertyName = "runnable";
	public static final String kSavablePropertyName = "savable";
	public static final String kSchedulablePropertyName = "schedulable";
	public static final String kEditingPropertyName = "editing";
	public static final String kChangedPropertyName = "mainViewModelChanged";
	/**
	 * Name captured when a stored set is loaded; saveSet writes it back onto an existing set
	 * before storing it.
	 */
	private String name;
	
	public MainViewModel(){
		sourceSelected = false;
		destSelected = false;
		logger.debug("Initializing MainViewModel");
		logger.debug("Creating operationSetModel");
		operationSetModel = new OperationSetModel();
		logger.debug("Creating scheduleModel");
		scheduleModel = new ScheduleBackupModel();
		// The next three listeners only fire the child's event again under this model's constants,
		// keeping the child as the event source.
		operationSetModel.addPropertyChangeListener("runnable", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) 
			{
				firePropertyChange(evt.getSource(), kRunnablePropertyName, evt.getOldValue(), evt.getNewValue());
			}
			
		});
		
		operationSetModel.addPropertyChangeListener("savable", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) 
			{
				firePropertyChange(evt.getSource(), kSavablePropertyName, evt.getOldValue(), evt.getNewValue());
			}
			
		});

		operationSetModel.addPropertyChangeListener("schedulable", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) 
			{
				firePropertyChange(evt.getSource(), kSchedulablePropertyName, evt.getOldValue(), evt.getNewValue());
			}
			
		});
		operationSetModel.addPropertyChangeListener("changed", new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) 
			{
				// Only a Boolean true switches on editing; any other value still passes through to
				// the fixed false-to-true change event below.
				if (evt.getNewValue() instanceof Boolean == true){
					if ((Boolean)evt.getNewValue() == true){
						MainViewModel.this.setEditing(true);
					}
				}
				MainViewModel.this.firePropertyChange(evt.getSource(), kChangedPropertyName, false, true);
			}
			
		});
		logger.debug("Creating passPhraseEntryModel");
		passPhraseEntryModel = new PassPhraseEntryModel();
		logger.debug("Creating singlePassPhraseEntryModel");
		renameSetModel = new RenameSetModel();
		logger.debug("Creating renameSetModel");
		singlePassPhraseEntryModel = new SinglePassPhraseEntryModel();
		logger.debug("Creating aboutBoxModel");
		aboutBoxModel = new AboutBoxModel();
		logger.debug("Creating ruleBuilderModel");
		ruleBuilderModel = new RuleBuilderModel();
		logger.debug("Creating defaultDestinationSelectoreModel");
defaultDestinationSelectorModel = new DefaultDestinationSelectorModel();
		logger.debug("Getting operationSetManager");
		osm = OperationSetManager.getOperationSetManager();
		// Every property change from the manager, whatever its name, triggers a full reselection.
		osm.addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent arg0) {
				osmChange();
			}
			
		});
	}
	
	public void setExecutionPlanStorage(ExecutionPlanStorage newEPS)
	{
		eps = newEPS;
	}

	
	/**
	 * isCurrentSetDuplicatable - whether to activate the duplicate copy button, which is mainly dependent on whether we have an OID.
	 * This isn't related to a specific security credentials or currently running activities
	 * @return true if the set is duplicatable
	 */
	public boolean isCurrentSetDuplicatable()
	{
		// A set counts only when the index is in range and the set has an OID, so an unsaved set
		// being created never qualifies.
		OperationSet operationSetAtIndex = getOperationSetAtIndex(selectedSetNum);
		if (!creating && operationSetAtIndex != null && operationSetAtIndex.getOID() != null)
			return true;
		return false;
	}
	
	/**
	 * isCurrentSetDeletable - whether to activate the delete button, which is mainly dependent on whether we have an OID.
	 * This isn't related to a specific security credentials or currently running activities
	 * @return true if the set is deletable
	 */
	public boolean isCurrentSetDeletable()
	{
		// Same rule as duplication: not creating, index in range, and the set has an OID.
		OperationSet operationSetAtIndex = getOperationSetAtIndex(selectedSetNum);
		if (!creating && operationSetAtIndex != null && operationSetAtIndex.getOID() != null)
			return true;
		return false;
	}

	/**
	 * isCurrentSetEditable - whether to activate the edit button; always true while creating, otherwise whether the selected set is editable
	 * @return true if the set is editable
	 */
	public boolean isCurrentSetEditable()
	{
		if (creating)
			return true;
		// Outside creation, editability is decided by the manager for the selected index.
		return osm.isSetAtIndexEditable(selectedSetNum);
	}
	
	/**
	 * isCurrentSetRunnable - whether to activate the run button
	 * @return true if the set is runnable
	 */
	public boolean isCurrentSetRunnable()
	{
		return operationSetModel.isRunnable();
	}
	
	public boolean isCurrentSetSchedulable()
	{
		return operationSetModel.isSchedulable();
	}
	
	public boolean isCurrentSetRenameable()
	{
		// Excludes creation even though isCurrentSetEditable returns true then, so an unsaved set
		// cannot be renamed.
		if (!creating && isCurrentSetEditable())
			return true;
		return false;
	}
	
	/**
	 * isCurrentSetSavable - whether to activate the save button
	 * @return true if the set is savable
	 */
	public boolean isCurrentSetSavable()
	{
		return operationSetModel.isSavable();
	}
	
	public boolean isCurrentSetRunningOrQueued()
	{
		try {
			// A RemoteException is logged and reported as not running or queued.
			return executorControl.isRunningOrQueuedForImmediate(operationSetModel.getOperationSet());
		} catch (RemoteException e) {
			Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
		}
		return false;
	}
	
	/**
	 * True when a backup source without a file list sits on a network file system, or when any
	 * local file system destination (or sync primary/secondary) root does. Sources with a file
	 * list and non-local destinations are not checked. Example: one source whose volume reports
	 * "smbfs" returns true at the first loop.
	 */
	boolean mustAccessAsUser(OperationSet checkSet)
	{
		if (checkSet instanceof BackupSet)
		{
			BackupSet checkBackupSet = (BackupSet)checkSet;
			BackupSrc srcs[] = checkBackupSet.getBackupSrcs();
			for (int curSrcNum = 0; curSrcNum < srcs.length; curSrcNum++)
			{
				if (srcs[curSrcNum].getFileList() == null)
				{
					// The source volume is preferred; the root's volume is used only when no
					// volume is set.
					if (srcs[curSrcNum].getSourceVolume() != null)
					{
						if (mustAccessAsUser(srcs[curSrcNum].getSourceVolume()))
							return true;
					}
					else
					{
						if (mustAccessAsUser(srcs[curSrcNum].getBackupSrcRoot()))
							return true;
					}
				}
			}
			BackupDest dests [] = checkBackupSet.getBackupDestinations();
			for (int curDestNum = 0; curDestNum < dests.length; curDestNum++)
			{
				if(dests[curDestNum] instanceof LocalFSBackupDest)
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
		return mustAccessAsUser(checkFile.getVolume());
	}
	
	boolean mustAccessAsUser(Volume checkVolume)
	{
		// Exact, case-sensitive comparison against three file system type names; a null type
		// throws NullPointerException.
		if (checkVolume.getFsType().equals("afpfs") ||
				checkVolume.getFsType().equals("smbfs") ||
				checkVolume.getFsType().equals("cifs"))
			return true;
		return false;
	}
	
	ExecutionAction createActionForSet(OperationSet goSet)
	{
		try 
		{
			logger.debug("Checking for what user to run as");
			// Here the check is only logged; the calling methods pick the user to run as.
			if (mustAccessAsUser(goSet))
			{
				logger.debug("Setting user to run as as "+UISecurityManager.getSecurityManager().getCurrentUser());
			}
			ExecutionAction execAction = null;
			if (goSet instanceof BackupSet)
			{
				BackupDest goDest = ((BackupSet)goSet).getBackupDestinations()[0];										
				BackupExecutionAction newBackupAction;
				// Only the first destination decides whether the encrypted action is used. An
				// empty destination array throws, and the catch below rethrows it.
				if (goDest.getOptions().isPasswordProtected())
					newBackupAction = new EncryptedBackupExecutionAction();
				else
					newBackupAction = new BackupExecutionAction();
				
				// The flags are copied into the action once, so changing them after this call has
				// no effect on the action.
				newBackupAction.setBackupSet((BackupSet)goSet);
				newBackupAction.setForceBaseLine(forceNewBaseLine);
				newBackupAction.setIgnoreFastStartInfo(ignoreFastStartInfo);
				execAction = newBackupAction;
				logger.info(new InfoLogMessage("Backup set = \"{0}\", id = {1}", (Serializable)((BackupSet)goSet).getName(), (Serializable)((BackupSet)goSet).getOID()));
			}
			if (goSet instanceof SynchronizationSet)
			{
				SynchronizationExecutionAction newSyncAction = new SynchronizationExecutionAction();
				newSyncAction.setSynchronizationSet((SynchronizationSet)goSet);
				execAction = newSyncAction;
				logger.info(new InfoLogMessage("Synchronization set = \"{0}\", id = {1}", (Serializable)((SynchronizationSet)goSet).getName(), (Serializable)((SynchronizationSet)goSet).getOID()));
			}
			// Null for any set type other than BackupSet or SynchronizationSet. After any
			// exception it is logged and rethrown, so callers queue no plan without an action.
			return execAction;
		} catch (Exception ex)
		{
			logger.error(new ErrorLogMessage("Caught exception creating execution action"), ex);
			// Wrapping in an unchecked exception stops the callers before they reach the manager,
			// so no plan is created without an action.
			throw new IllegalStateException("Could not create execution action", ex);
		}
	}
	void createAndExecuteBackupSet()
	{
		try 
		{
			logger.info("Creating plan for immediate execution");
			OperationSet goSet = operationSetModel.getOperationSet();
			// The action is built first; if that throws, the catch below leaves nothing queued.
			ExecutionAction action = createActionForSet(goSet);
			
			User executeAsUser = null;
			if (mustAccessAsUser(goSet))
			{
				logger.debug("Setting user to run as as "+UISecurityManager.getSecurityManager().getCurrentUser());
				executeAsUser = UISecurityManager.getSecurityManager().getCurrentUser();
			}
			// The plan is named after the set; executeAsUser stays null when no network volume is
			// involved.
			osm.createImmediateExecutionPlan(goSet.getName(), action, executeAsUser);
		} catch (Exception ex) 
		{
			// Failures are only printed to standard error; callers get no result or exception.
			ex.printStackTrace();
		} 
	}
	
	void createAndSchedulePlan()
	{
		try 
		{
			logger.info("Creating plan for scheduled execution");
			OperationSet goSet = operationSetModel.getOperationSet();
			// Looked up by the set's OID; when a plan exists only its events are replaced below
			// and no new action is built.
			ScheduledExecutionPlan oldScheduledPlan = osm.getSchedulePlanForSet((OperationSetID) goSet.getOID());
			Object [] events = scheduleModel.getEvents();
			for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
			{
				Object event = events[curEventNum];
				// Each VolumeMountedEvent from the schedule model is replaced by one bound to a
				// concrete source or destination volume.
				if (event instanceof VolumeMountedEvent)
				{
					InitiatorEvent newEvent = null;
					if (((VolumeMountedEvent)event).isSourceVolume())
					{
						Object sources[] = operationSetModel.getBackupSetSourceModel().getVolumesAndDirectories();
						// Every matching source overwrites newEvent, so the last Volume or
						// ClientFile wins: sources [volume A, file on volume B] give an event on
						// B.
						for (int curSourceNum = 0; curSourceNum < sources.length; curSourceNum++)
						{
							if (sources[curSourceNum] instanceof Volume)
								newEvent = new VolumeMountedEvent((Volume) sources[curSourceNum]);
							if (sources[curSourceNum] instanceof ClientFile)
							{
								newEvent = new VolumeMountedEvent(((ClientFile)sources[curSourceNum]).getVolume());
							}

						}
					}
					else
					{
						// The destination volume falls back to the selected directory's volume; if
						// both are missing the NullPointerException ends in the catch below.
						Volume mountEventVolume = operationSetModel.getSelectedDestinationVolume();
						if (mountEventVolume == null)
						{
							mountEventVolume = operationSetModel.getSelectedDestinationDirectory().getVolume();
						}
						newEvent = new VolumeMountedEvent(mountEventVolume);
					}
					// When no source matched, newEvent stays null and the original event is kept
					// in the array.
					if (newEvent != null)
						events[curEventNum] = newEvent;
				}
			}
			if (oldScheduledPlan != null)	
				osm.changeScheduledPlanEvents((ExecutionPlanID)oldScheduledPlan.getOID(), events);
			else
			{
				
				ExecutionAction action = createActionForSet(goSet);
				
				User executeAsUser = null;
				if (mustAccessAsUser(goSet))
				{
					logger.debug("Setting user to run as as "+UISecurityManager.getSecurityManager().getCurrentUser());
					executeAsUser = UISecurityManager.getSecurityManager().getCurrentUser();
				}
				osm.createScheduledExecutionPlan(goSet.getName(), action, executeAsUser, events);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * firePropertyChange "destSelected" from !newValue -> newValue
	 * @param newValue - the value of destSelected
	 */
	void setDestinationSelected(boolean newValue)
	{
		// The old value is always the inverse, so listeners see a change even when the same value
		// is set twice.
		destSelected = newValue;
		logger.debug(new DebugLogMessage("MainViewModel firing destSelected"));
		firePropertyChange("destSelected", !newValue, newValue);
	}
	
	/**
	 * firePropertyChange "sourceSelected" from !newValue -> newValue
	 * @param newValue - the value of sourceSelected
	 */
	void setSourceSelected(boolean newValue)
	{
		sourceSelected = newValue;
		logger.debug(new DebugLogMessage("MainViewMovel firing sourceSelected"));
		firePropertyChange("sourceSelected", !newValue, newValue);
	}
	
	/**
	 * Returns the model for the schedule panel
	 * 
	 * @return ScheduleBackupModel
	 */
	public ScheduleBackupModel getScheduleModel()
	{
		return scheduleModel;
	}
	
	public PassPhraseEntryModel getPassPhraseEntryModel()
	{
		return passPhraseEntryModel;
	}
	
	public RenameSetModel getRenameSetModel()
	{
		return renameSetModel;
	}
	
	public RuleBuilderModel getRuleBuilderModel()
	{
		return ruleBuilderModel;
	}
	
	public String[] getOperationSetNames()
	{
		
		String setNames[];
		// While creating, one extra trailing slot holds the localized placeholder name. Example:
		// three stored sets while creating give a length of four with the placeholder at index
		// three, matching selectedSetNum after makeNewSet.
		if (creating)
			setNames = new String[getNumberOfQuickBackupSets() + 1];
		else
			setNames = new String[getNumberOfQuickBackupSets()];
			
		for (int curSetNum = 0; curSetNum < getNumberOfQuickBackupSets(); curSetNum++)
		{
			try {
				setNames[curSetNum] = osm.getQuickBackupSetAtIndex(curSetNum).getName();
			} catch (RemoteException e)
			{
				e.printStackTrace();
				// A failed lookup stores an empty name so later indexes stay aligned with the set
				// list.
				setNames[curSetNum] = "";
			} catch (IOException e) {
				e.printStackTrace();
				setNames[curSetNum] = "";
			}
		}
		if (creating)
			setNames[getNumberOfQuickBackupSets()] = Localizable.getString("MainViewController.18"); //$NON-NLS-1$
		return setNames;
	}
	public boolean [] getScheduledOperationSets()
	{
		boolean setScheduled[];
		// Sized like getOperationSetNames; the placeholder slot and any set whose lookup fails
		// stay false.
		if (creating)
			setScheduled = new boolean[getNumberOfQuickBackupSets() + 1];
		else
			setScheduled = new boolean[getNumberOfQuickBackupSets()];
	
		for (int curSetNum = 0; curSetNum < getNumberOfQuickBackupSets(); curSetNum++)
		{
			try {
				ScheduledExecutionPlan schedulePlan = osm.getSchedulePlanForSet((OperationSetID) osm.getQuickBackupSetAtIndex(curSetNum).getOID());
				if (schedulePlan != null)
					setScheduled[curSetNum] = true;
			} catch (RemoteException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
			} catch (IOException e)
			{
				Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
			}
		}
		return setScheduled;
	}
	
	private OperationSet getOperationSetAtIndex(int setNum)
	{
		// Out-of-range indexes, including the placeholder slot, and failed lookups return null.
		if (setNum < osm.getNumberOfQuickBackupSets() && setNum >= 0)
		{
			try {
				return osm.getQuickBackupSetAtIndex(setNum);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void makeNewSet()
	{
		// Both flags are set before the event fires so listeners already see the extra slot; the
		// index equals the set count, which maps to null and makes setOperationSet load a fresh
		// set.
		creating = true;
		editing = true;
		firePropertyChange(kOperationSetsChangedPropertyName, true, false);
		setOperationSet(osm.getNumberOfQuickBackupSets());
	}
	
	void endCreating()
	{
		// Fires only on an actual transition out of creation.
		if (!creating)
			return;
		creating = false;
		firePropertyChange(kOperationSetsChangedPropertyName, true, false);
	}
	
	public void saveSet(boolean saveNewCopy) throws RemoteException, IOException
	{
		OperationSet setToSave = operationSetModel.getOperationSet();
		if (setToSave instanceof BackupSet)
		{
			// Only the first destination is examined, so an empty destination array throws
			// ArrayIndexOutOfBoundsException.
			BackupDest goDest = ((BackupSet)setToSave).getBackupDestinations()[0];
			// Keys are derived from the entered passphrase only for a password-protected first
			// destination that has none yet. If derivation fails it is logged and the save is
			// abandoned with an IOException.
			if (goDest.getOptions().isPasswordProtected() && goDest.getEncryptionKeys() == null)
			{
				PBEKeySpec passPhraseSpec = new PBEKeySpec(passPhraseEntryModel.getPassPhrase());
				EncryptionKeys newKeys;
				try {
					newKeys = new EncryptionKeys(passPhraseSpec, true);
					goDest.setEncryptionKeys(newKeys);
					goDest.setEncryptionHint(passPhraseEntryModel.getHint());
				} catch (InvalidKeyException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
				} catch (InvalidKeySpecException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
				} catch (NoSuchPaddingException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
				} catch (IllegalStateException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
				} catch (IllegalBlockSizeException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
				} catch (BadPaddingException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
				} catch (NoSuchAlgorithmException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
				} catch (NoSuchProviderException e) {
					Logger.getLogger(getClass()).error(new ErrorLogMessage ("Caught exception"), e);
				}
				if (goDest.getEncryptionKeys() == null)
					throw new IOException("Could not create encryption keys for password-protected destination");
			}
		}
		// Clearing the identifier makes the manager store the edited set as a separate set.
		if (saveNewCopy)
			oid = null;
		// For an existing set the name captured on load replaces the edited set's name; renames
		// use renameSet instead.
		if (oid != null)
			setToSave.setName(name);
		// The set returned by the manager replaces the edited one in the list and in
		// operationSetModel.
		setToSave = osm.saveSet(setToSave, oid);
		osm.addToQuickBackupSets(setToSave);
		operationSetModel.setOperationSet(this, setToSave);
		setEditing(false);
		creating = false;
		// Runs after creating is cleared, so the list it rebuilds no longer holds the placeholder
		// slot.
		osmChange(); // Refresh the set list and selection
	}
	
	public void setOperationSet(int inSetIndex)
	{
		OperationSet inSet = getOperationSetAtIndex(inSetIndex);
		// The index is stored even when out of range, which is how the placeholder slot stays
		// selected during creation.
		selectedSetNum = inSetIndex;
		ignoreFastStartInfo = false;
		forceNewBaseLine = false;
		if (inSet != null)
		{
			// There is a set
			endCreating();
			oid = (OperationSetID) inSet.getOID();
			name = inSet.getName();
			operationSetModel.setOperationSet(this, inSet);
			setEditing(false);
			// Editability is applied after the set is loaded into the child model.
			operationSetModel.setEditable(osm.isSetAtIndexEditable(inSetIndex));
		}
		else
		{
			// There's no current set
			oid = null;
			// No stored set at this index, so the child model starts a fresh set and the editing
			// flag is left as it was.
			operationSetModel.newOperationSet(this);
		}
		// Fired with fixed values on every call so listeners always refresh.
		firePropertyChange(kOperationSetPropertyName, false, true);
	}
	
	public int getNumberOfQuickBackupSets()
	{
		return osm.getNumberOfQuickBackupSets();
	}
	
	public int getSelectedSetNum()
	{
		return selectedSetNum;
	}

	public OperationSet getSelectedSet() {
		return operationSetModel.getOperationSet();
	}

	/**
	 * Returns the singlePassPhraseEntryModel
	 * @return the singlePassPhraseEntryModel
	 */
	public SinglePassPhraseEntryModel getSinglePassPhraseEntryModel() {
		return singlePassPhraseEntryModel;
	}

	/**
	 * Returns the model for the About Box
	 * @return the aboutBoxModel
	 */
	public AboutBoxModel getAboutBoxModel() {
		return aboutBoxModel;
	}

	public void setExecutorControl(ExecutorControl newExecutorControl)
	{
		executorControl = newExecutorControl;
		aboutBoxModel.setExecutorControl(newExecutorControl);
	}
	
	public void renameSet(String newName) throws RemoteException, IOException
	{
		OperationSet workSet = getSelectedSet();
		logger.debug(new DebugLogMessage("Renaming set {0} to {1}", workSet.getName(), newName));
		// The editability check comes after logging, so a rename of a non-editable set is logged
		// and then silently skipped.
		if (!isCurrentSetEditable())
		{
			logger.debug("Set is not editable");
			return;
		}
		osm.renameSet(workSet, newName);
	}
	
	public void deleteSelectedSet()
	{
		try {
			// I/O and remote failures are only logged; the selection is not changed here.
			osm.removeOperationSet(getOperationSetAtIndex(selectedSetNum));
		} catch (RemoteException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new ErrorLogMessage("Caught exception RemoteException"), e);
		} catch (IOException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error(new ErrorLogMessage("Caught exception IOException"), e);
		}

	}

	public DefaultDestinationSelectorModel getDefaultDestinationSelectorModel() {
		return defaultDestinationSelectorModel;
	}
	
	/**
	 * Without unsaved changes, the previously selected set is found again by equality in the
	 * refreshed list and its new index is selected, falling back to index 0. Example: a set at
	 * index 2 that moves to index 1 after a deletion stays selected at 1. With unsaved changes the
	 * last index is selected instead; an empty list gives -1, which loads a fresh set.
	 */
	public void osmChange()
	{
		try {
			if (operationSetModel.isChanged() == false)
			{
				OperationSet selectedSet = null;
				// With an empty list the selection stays null, index 0 is out of range, and a
				// fresh set is loaded.
				if (osm.getNumberOfQuickBackupSets() > 0)
				{
					selectedSet = operationSetModel.getOperationSet();
					// Falls back to the stored set at the old index when the child model holds
					// none.
					if (selectedSet == null)
						selectedSet = getOperationSetAtIndex(selectedSetNum);
				}
				OperationSet [] setCache = osm.getQuickBackupSets();
				if (selectedSet != null)
				{
					// Find the old set in the new cache
					int newSetIndex = -1;
					for (int curSetNum = 0; curSetNum < setCache.length; curSetNum++)
					{
						// Scanning does not stop at the first match, so the last equal entry wins.
						if (setCache[curSetNum].equals(selectedSet))
							newSetIndex = curSetNum;
					}
					if (newSetIndex == -1)
						selectedSetNum = 0;
					else
						selectedSetNum = newSetIndex;
				}
				else
					selectedSetNum = 0;
				
				firePropertyChange(kOperationSetsChangedPropertyName, true, false);
				setOperationSet(selectedSetNum);
			}
			else
			{
				firePropertyChange(kOperationSetsChangedPropertyName, true, false);
				setOperationSet(osm.getNumberOfQuickBackupSets() - 1);
			}
		} catch (RemoteException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception RemoteException", e);
		} catch (IOException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
		}
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean newEditing) {
		boolean oldEditing = editing;
		editing = newEditing;
		// Unlike the selection setters, this fires with the real previous value.
		firePropertyChange(this, kEditingPropertyName, oldEditing, editing);
	}

	/**
	 * Return the OperationSetModel for this model
	 * @return the operationSetModel
	 */
	public OperationSetModel getOperationSetModel() {
		return operationSetModel;
	}
	
	public boolean isCreating()
	{
		return creating;
	}

	public void duplicateSet(String name) throws RemoteException, IOException
	{
		// Duplicates through the manager's getOperationSetAtIndex rather than the quick set lookup
		// used by the other index-based methods.
		osm.duplicateSet(osm.getOperationSetAtIndex(selectedSetNum), name);
	}

	public boolean jobExecuting()
	{
		try {
			// Any status other than 0 counts as executing; a RemoteException is logged and
			// reported as not executing.
			if (executorControl.getExecutorStatus(0) == 0)
			{
				return false;
			}
			return true;
		}catch (RemoteException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);		
			return false;
		}
	}

	/**
	 * @return the forceNewBaseLine
	 */
	public boolean isForceNewBaseLine() {
		return forceNewBaseLine;
	}

	/**
	 * @param forceNewBaseLine the forceNewBaseLine to set
	 */
	public void setForceNewBaseLine(boolean forceNewBaseLine) {
		this.forceNewBaseLine = forceNewBaseLine;
	}

	/**
	 * @return the ignoreFastStartInfo
	 */
	public boolean isIgnoreFastStartInfo() {
		return ignoreFastStartInfo;
	}

	/**
	 * @param ignoreFastStartInfo the ignoreFastStartInfo to set
	 */
	public void setIgnoreFastStartInfo(boolean ignoreFastStartInfo) {
		this.ignoreFastStartInfo = ignoreFastStartInfo;
	}
	
	public boolean prepareToSchedule() throws RemoteException, IOException
	{
		// Grab scheduling information and stuff it in the model
		boolean wasScheduled = false;
		// Clearing first keeps events from a previously viewed set out of the model.
		scheduleModel.reset();
		scheduleModel.setDestinationIsCDDVD(operationSetModel.getBackupDestType() == 1);
		
		// An unsaved set has no OID, so it returns false with an empty schedule model.
		OperationSetID operationSetID = (OperationSetID) operationSetModel.getOperationSet().getOID();
		if (operationSetID != null)
		{
			ScheduledExecutionPlan schedulePlan = osm.getSchedulePlanForSet(operationSetID);
			if (schedulePlan != null)
			{
				// Initiating events and fixed execution dates go into the same event list, which
				// createAndSchedulePlan later reads back through getEvents.
				InitiatorEvent [] events = schedulePlan.getInitiatingEvents();
				for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
				{
					scheduleModel.addEvent(events[curEventNum]);
				}
				Date [] executionDates = schedulePlan.getExecutionAtDates();
				for (int curDateNum = 0; curDateNum < executionDates.length; curDateNum++)
				{
					scheduleModel.addEvent(executionDates[curDateNum]);
				}
				wasScheduled = true;
			}
		}
		return wasScheduled;
	}
	
	public void unschedule()
	{
		OperationSetID operationSetID;
		try {
			operationSetID = (OperationSetID) operationSetModel.getOperationSet().getOID();
			// Removes only an existing plan for the set; remote and I/O failures are printed and
			// otherwise ignored.
			ScheduledExecutionPlan schedulePlan = osm.getSchedulePlanForSet(operationSetID);
			if (schedulePlan != null)
			{
				osm.deleteExecutionPlan((ExecutionPlanID) schedulePlan.getOID());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
