package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.BackupExecutionAction;
import com.qualatia.indelible.client.BackupSet;
import com.qualatia.indelible.client.EncryptedBackupExecutionAction;
import com.qualatia.indelible.client.ExecutionAction;
import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.ScheduledExecutionPlan;
import com.qualatia.indelible.client.SynchronizationExecutionAction;
import com.qualatia.indelible.client.SynchronizationSet;
import com.qualatia.indelible.client.VolumeMountedEvent;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.executor.ExecutorControl;
import com.qualatia.indelible.client.indelible3ui.OperationSetInfoListViewIF.OperationSetInfoListDetailLevel;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.indelible.client.objectstorage.ObjectStorage;
import com.qualatia.indelible.oid.ExecutionPlanID;
import com.qualatia.indelible.oid.OperationSetID;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.indelible.server.BackupSrc;
import com.qualatia.util.EncryptionKeys;
import com.qualatia.util.MonitoredProperties;
import com.qualatia.util.User;
import com.qualatia.util.Volume;
import com.qualatia.util.logging.ErrorLogMessage;
import com.qualatia.util.logging.InfoLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.crypto.spec.PBEKeySpec;

import org.apache.log4j.Logger;

/**
 * The Backups screen: the saved sets in list order, the set selected (or being created) and its
 * editing model.  The sets, their order, the schedules and the runs go through the executor's
 * storages by way of the OperationSetManager.
 */
public class OperationSetInfoModel extends IndelibleChangeModel
{
	public static final String kOperationSetsChangedPropertyName = "operationSetsChanged";
	public static final String kSelectedSetNumPropertyName = "selectedSetNum";
	public static final String kEditingPropertyName = "editing";
	public static final String kListDetailLevelPropertyName = "listDetailLevel";
	public static final String kDeleteSetPropertyName = "deleteSet";
	public static final String kDuplicateSetPropertyName = "duplicateSet";
	public static final String kStatusSelectedPropertyName = "statusSelected";
	public static final String kShowWelcomeScreenPropertyName = "com.qualatia.indelible.client.showWelcomeScreen";

	private OperationSetManager osm;
	private OperationSetDetailModel detailModel;
	private PassPhraseEntryModel passPhraseEntryModel;
	private ExecutorControl executorControl;
	private int selectedSetNum = -1;
	private boolean creating, editing;
	private OperationSetInfoListDetailLevel listDetailLevel = OperationSetInfoListDetailLevel.kMedium;
	private Logger logger = Logger.getLogger(getClass());

	public OperationSetInfoModel()
	{
		if (OperationSetManager.getOperationSetManager() == null)
			OperationSetManager.initOperationSetManager(MVCFactory.getMVCFactory());
		osm = OperationSetManager.getOperationSetManager();
		detailModel = new OperationSetDetailModel();
		passPhraseEntryModel = new PassPhraseEntryModel();
		osm.addPropertyChangeListener(OperationSetManager.kOperationSetsChangedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				osmChange();
			}
		});
		osm.addPropertyChangeListener(OperationSetManager.kExecutionPlansChangedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				firePropertyChange(kOperationSetsChangedPropertyName, false, true);
			}
		});
		detailModel.addPropertyChangeListener(kChangedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (detailModel.isChanged())
					setEditing(true);
			}
		});
	}

	public void setExecutorControl(ExecutorControl newExecutorControl)
	{
		executorControl = newExecutorControl;
		detailModel.getHistoryModel().setExecutorControl(newExecutorControl);
	}

	/**
	 * Connects to the executor's storages.  The sets are loaded, and the first is shown unless the
	 * welcome screen is wanted.
	 */
	public void setExecutionPlanStorage(ExecutionPlanStorage eps)
	{
		osm.setExecutionPlanStorage(eps);
		osm.setOperationSetStorage(ObjectStorage.getOperationSetStorage());
		// The views follow the selection on the UI thread.
		MVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable()
		{
			protected void runTrapped()
			{
				if (getShowWelcomeScreen())
					selectSet(-1);
				else if (getNumSets() > 0)
					selectSet(0);
				else
					makeNewSet();
			}
		});
	}

	public int getNumSets()
	{
		return osm.getNumberOfQuickBackupSets();
	}

	/**
	 * The saved set at index, or null outside the list.
	 */
	public OperationSet getOperationSetAtIndex(int index)
	{
		if (index >= 0 && index < getNumSets())
		{
			try
			{
				return osm.getQuickBackupSetAtIndex(index);
			}
			catch (IOException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		return null;
	}

	/**
	 * The recorded runs of the set, newest first.
	 */
	public ExecutionPlanStatus[] getStatusesForSet(OperationSet statusSet)
	{
		ArrayList<ExecutionPlanStatus> setStatuses = new ArrayList<ExecutionPlanStatus>();
		if (executorControl != null && statusSet != null)
		{
			try
			{
				// A backup's status names its set; any other is known by the plan's name, the set's.
				for (ExecutionPlanStatus curStatus:executorControl.getExecutionPlanStatusManager().getStatus())
				{
					if (statusSet.getOID().equals(curStatus.getOperationSetID())
							|| (curStatus.getOperationSetID() == null && statusSet.getName().equals(curStatus.getPlanName())))
						setStatuses.add(curStatus);
				}
			}
			catch (RemoteException e)
			{
				logger.error(new ErrorLogMessage("Caught exception"), e);
			}
		}
		ExecutionPlanStatus [] returnStatuses = setStatuses.toArray(new ExecutionPlanStatus[setStatuses.size()]);
		Arrays.sort(returnStatuses, new Comparator<ExecutionPlanStatus>()
		{
			public int compare(ExecutionPlanStatus status1, ExecutionPlanStatus status2)
			{
				return status2.getPlanStarted().compareTo(status1.getPlanStarted());
			}
		});
		return returnStatuses;
	}

	public boolean isSetScheduled(int index)
	{
		OperationSet checkSet = getOperationSetAtIndex(index);
		if (checkSet == null)
			return false;
		try
		{
			return osm.getSchedulePlanForSet((OperationSetID)checkSet.getOID()) != null;
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		return false;
	}

	public int getSelectedSetNum()
	{
		return selectedSetNum;
	}

	/**
	 * Shows the set at index.  Listeners may veto the switch (the user keeps editing), in which
	 * case nothing changes.
	 */
	public void setSelectedSetNum(int newSetNum)
	{
		try
		{
			fireVetoablePropertyChange(this, kSelectedSetNumPropertyName, selectedSetNum, newSetNum);
		}
		catch (PropertyVetoException e)
		{
			return;
		}
		selectSet(newSetNum);
	}

	/**
	 * Loads the set at index into the detail model; -1 shows no set.
	 */
	void selectSet(int newSetNum)
	{
		int oldSetNum = selectedSetNum;
		OperationSet selectSet = getOperationSetAtIndex(newSetNum);
		creating = false;
		if (selectSet != null)
		{
			selectedSetNum = newSetNum;
			detailModel.setOperationSet(this, selectSet);
			detailModel.getScheduleModel().setEvents(this, getScheduleEvents((OperationSetID)selectSet.getOID()));
			detailModel.getHistoryModel().setOperationSetID(selectSet.getOID());
		}
		else
		{
			selectedSetNum = -1;
			detailModel.newOperationSet(this);
			detailModel.getHistoryModel().setOperationSetID(null);
		}
		detailModel.setEditable(selectSet != null);
		setEditing(false);
		firePropertyChange(kOperationSetsChangedPropertyName, false, true);
		firePropertyChange(kSelectedSetNumPropertyName, oldSetNum, selectedSetNum);
	}

	/**
	 * Starts a new set, shown after the saved ones.
	 */
	public void makeNewSet()
	{
		int oldSetNum = selectedSetNum;
		detailModel.newOperationSet(this);
		detailModel.setEditable(true);
		creating = true;
		selectedSetNum = getNumSets();
		setEditing(true);
		firePropertyChange(kOperationSetsChangedPropertyName, false, true);
		firePropertyChange(kSelectedSetNumPropertyName, oldSetNum, selectedSetNum);
	}

	public boolean isCreating()
	{
		return creating;
	}

	public boolean isEditing()
	{
		return editing;
	}

	public void setEditing(boolean newEditing)
	{
		boolean oldEditing = editing;
		editing = newEditing;
		firePropertyChange(this, kEditingPropertyName, oldEditing, editing);
	}

	/**
	 * The set being shown, as edited; null when it cannot be built yet.
	 */
	public OperationSet getSelectedSet()
	{
		return detailModel.getOperationSet();
	}

	public boolean isCurrentSetSavable()
	{
		return detailModel.isSavable();
	}

	public boolean isCurrentSetRunnable()
	{
		return detailModel.isRunnable();
	}

	/**
	 * Delete and duplicate apply to a saved set.
	 */
	public boolean isCurrentSetSaved()
	{
		return !creating && getOperationSetAtIndex(selectedSetNum) != null;
	}

	/**
	 * Saves the set being edited under its name (a new set is added at the end of the list), with
	 * the keys of a new encrypted destination and its schedule.
	 */
	public void saveSet() throws IOException
	{
		OperationSet setToSave = detailModel.getOperationSet();
		if (setToSave instanceof BackupSet)
		{
			BackupDest goDest = ((BackupSet)setToSave).getBackupDestinations()[0];
			if (goDest.getOptions().isPasswordProtected() && goDest.getEncryptionKeys() == null)
			{
				try
				{
					goDest.setEncryptionKeys(new EncryptionKeys(new PBEKeySpec(passPhraseEntryModel.getPassPhrase()), true));
					goDest.setEncryptionHint(passPhraseEntryModel.getHint());
				}
				catch (Exception e)
				{
					logger.error(new ErrorLogMessage("Caught exception"), e);
				}
			}
		}
		OperationSetID oid = detailModel.getOperationSetID();
		setToSave.setName(detailModel.getName());
		OperationSet savedSet = osm.saveSet(setToSave, oid);
		osm.addToQuickBackupSets(savedSet);
		saveSchedule(savedSet);
		logger.info(new InfoLogMessage("Saved set \"{0}\", id = {1}", (Serializable)savedSet.getName(), (Serializable)savedSet.getOID()));
		creating = false;
		setEditing(false);
		// Show the saved set, which may now stand at a new place in the list.
		for (int curSetNum = 0; curSetNum < getNumSets(); curSetNum++)
		{
			if (savedSet.equals(getOperationSetAtIndex(curSetNum)))
				selectSet(curSetNum);
		}
	}

	/**
	 * The set's scheduled plan is made afresh for the set as saved; no events, no plan.
	 */
	void saveSchedule(OperationSet savedSet) throws IOException
	{
		ScheduledExecutionPlan oldPlan = osm.getSchedulePlanForSet((OperationSetID)savedSet.getOID());
		if (oldPlan != null)
			osm.deleteExecutionPlan((ExecutionPlanID)oldPlan.getOID());
		ScheduleEvent [] events = detailModel.getScheduleModel().getEvents();
		if (events.length > 0)
		{
			Object [] planEvents = new Object[events.length];
			for (int curEventNum = 0; curEventNum < events.length; curEventNum++)
				planEvents[curEventNum] = getEventForSet(savedSet, events[curEventNum].getScheduleObject());
			osm.createScheduledExecutionPlan(savedSet.getName(), createActionForSet(savedSet, false, false), getExecuteAsUser(savedSet), planEvents);
		}
	}

	/**
	 * A volume mount event is made to name the set's source or destination volume.
	 */
	Object getEventForSet(OperationSet eventSet, Object event)
	{
		if (event instanceof VolumeMountedEvent && ((VolumeMountedEvent)event).getVolume() == null)
		{
			boolean sourceVolume = ((VolumeMountedEvent)event).isSourceVolume();
			Volume mountVolume = null;
			if (eventSet instanceof BackupSet)
			{
				if (sourceVolume)
					mountVolume = ((BackupSet)eventSet).getBackupSrcs()[0].getVolume();
				else if (((BackupSet)eventSet).getBackupDestinations()[0] instanceof LocalFSBackupDest)
					mountVolume = ((LocalFSBackupDest)((BackupSet)eventSet).getBackupDestinations()[0]).getDestinationVolume();
			}
			if (eventSet instanceof SynchronizationSet)
			{
				if (sourceVolume)
					mountVolume = ((SynchronizationSet)eventSet).getPrimary().getDestinationVolume();
				else
					mountVolume = ((SynchronizationSet)eventSet).getSecondary().getDestinationVolume();
			}
			if (mountVolume != null)
			{
				VolumeMountedEvent volumeEvent = new VolumeMountedEvent(mountVolume);
				volumeEvent.setSourceVolume(sourceVolume);
				return volumeEvent;
			}
		}
		return event;
	}

	/**
	 * The entries of the set's scheduled plan.
	 */
	ScheduleEvent [] getScheduleEvents(OperationSetID setID)
	{
		ArrayList<ScheduleEvent> events = new ArrayList<ScheduleEvent>();
		try
		{
			ScheduledExecutionPlan schedulePlan = osm.getSchedulePlanForSet(setID);
			if (schedulePlan != null)
			{
				for (Date curDate:schedulePlan.getExecutionAtDates())
					events.add(new ScheduleEvent(curDate));
				InitiatorEvent [] initiatingEvents = schedulePlan.getInitiatingEvents();
				if (initiatingEvents != null)
				{
					for (InitiatorEvent curEvent:initiatingEvents)
						events.add(new ScheduleEvent(curEvent));
				}
			}
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		return events.toArray(new ScheduleEvent[events.size()]);
	}

	/**
	 * Drops the edits: the saved set is shown again, a new set is discarded.
	 */
	public void revert()
	{
		if (creating)
			selectSet(getNumSets() > 0 ? 0 : -1);
		else
			selectSet(selectedSetNum);
	}

	/**
	 * Deletes the saved set at index, with its schedule.  Listeners may veto (the user did not
	 * confirm).
	 */
	public void deleteSet(int index)
	{
		OperationSet deleteSet = getOperationSetAtIndex(index);
		if (deleteSet == null)
			return;
		try
		{
			fireVetoablePropertyChange(this, kDeleteSetPropertyName, null, deleteSet);
		}
		catch (PropertyVetoException e)
		{
			return;
		}
		try
		{
			ScheduledExecutionPlan schedulePlan = osm.getSchedulePlanForSet((OperationSetID)deleteSet.getOID());
			if (schedulePlan != null)
				osm.deleteExecutionPlan((ExecutionPlanID)schedulePlan.getOID());
			osm.removeOperationSet(deleteSet);
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		if (getNumSets() > 0)
			selectSet(Math.min(index, getNumSets() - 1));
		else
			makeNewSet();
	}

	/**
	 * Saves a copy of the set at index as "Copy of name", added at the end of the list, and shows
	 * it.  Listeners may veto (the user kept unsaved edits).
	 */
	public void duplicateSet(int index)
	{
		OperationSet duplicateSet = getOperationSetAtIndex(index);
		if (duplicateSet == null)
			return;
		try
		{
			fireVetoablePropertyChange(this, kDuplicateSetPropertyName, null, duplicateSet);
		}
		catch (PropertyVetoException e)
		{
			return;
		}
		try
		{
			osm.duplicateSet(duplicateSet, MessageFormat.format(Internationalization.__("Copy of {0}"), duplicateSet.getName()));
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
			return;
		}
		selectSet(getNumSets() - 1);
	}

	/**
	 * Moves the set at fromIndex to toIndex in the list.
	 */
	public void moveSet(int fromIndex, int toIndex)
	{
		OperationSet moveSet = getOperationSetAtIndex(fromIndex);
		if (moveSet == null || toIndex < 0 || toIndex >= getNumSets() || fromIndex == toIndex)
			return;
		for (int curIndex = fromIndex; curIndex < toIndex; curIndex++)
			osm.moveQuickBackupSetDown(moveSet);
		for (int curIndex = fromIndex; curIndex > toIndex; curIndex--)
			osm.moveQuickBackupSetUp(moveSet);
	}

	/**
	 * The list changed in storage.  The set shown is found again by its ID; unsaved edits stay.
	 */
	void osmChange()
	{
		OperationSetID shownID = detailModel.getOperationSetID();
		if (!creating && shownID != null)
		{
			int newSetNum = -1;
			for (int curSetNum = 0; curSetNum < getNumSets(); curSetNum++)
			{
				OperationSet curSet = getOperationSetAtIndex(curSetNum);
				if (shownID.equals(curSet.getOID()))
					newSetNum = curSetNum;
			}
			if (newSetNum < 0 || !editing)
			{
				selectSet(newSetNum);
				return;
			}
			selectedSetNum = newSetNum;
		}
		if (creating)
			selectedSetNum = getNumSets();
		firePropertyChange(kOperationSetsChangedPropertyName, false, true);
	}

	/**
	 * A status of the set at index was picked: the set is shown with its history.
	 */
	public void statusSelected(int index, int statusNum)
	{
		ExecutionPlanStatus [] statuses = getStatusesForSet(getOperationSetAtIndex(index));
		if (statusNum >= 0 && statusNum < statuses.length)
			firePropertyChange(kStatusSelectedPropertyName, null, statuses[statusNum]);
	}

	/**
	 * The action that runs the set: a backup (encrypted when the destination is) or a
	 * synchronization; null for any other set.
	 */
	public static ExecutionAction createActionForSet(OperationSet goSet, boolean ignoreFastStartInfo, boolean forceBaseLine)
	{
		if (goSet instanceof BackupSet)
		{
			BackupDest goDest = ((BackupSet)goSet).getBackupDestinations()[0];
			BackupExecutionAction newBackupAction;
			if (goDest.getOptions().isPasswordProtected())
				newBackupAction = new EncryptedBackupExecutionAction();
			else
				newBackupAction = new BackupExecutionAction();
			newBackupAction.setBackupSet((BackupSet)goSet);
			newBackupAction.setForceBaseLine(forceBaseLine);
			newBackupAction.setIgnoreFastStartInfo(ignoreFastStartInfo);
			return newBackupAction;
		}
		if (goSet instanceof SynchronizationSet)
		{
			SynchronizationExecutionAction newSyncAction = new SynchronizationExecutionAction();
			newSyncAction.setSynchronizationSet((SynchronizationSet)goSet);
			return newSyncAction;
		}
		return null;
	}

	/**
	 * Queues the set shown for the executor to run now.
	 */
	public void runSelectedSet(boolean doCompleteScan, boolean createNewBaseLine) throws IOException
	{
		OperationSet goSet = detailModel.getOperationSet();
		osm.createImmediateExecutionPlan(goSet.getName(), createActionForSet(goSet, doCompleteScan, createNewBaseLine), getExecuteAsUser(goSet));
	}

	/**
	 * A set on a network volume runs as the user, who can reach it; others as the executor.
	 */
	User getExecuteAsUser(OperationSet checkSet)
	{
		ArrayList<Volume> volumes = new ArrayList<Volume>();
		if (checkSet instanceof BackupSet)
		{
			for (BackupSrc curSrc:((BackupSet)checkSet).getBackupSrcs())
			{
				if (curSrc.getFileList() == null && curSrc.getVolume() != null)
					volumes.add(curSrc.getVolume());
			}
			for (BackupDest curDest:((BackupSet)checkSet).getBackupDestinations())
			{
				if (curDest instanceof LocalFSBackupDest)
					volumes.add(((LocalFSBackupDest)curDest).getDestinationVolume());
			}
		}
		if (checkSet instanceof SynchronizationSet)
		{
			volumes.add(((SynchronizationSet)checkSet).getPrimary().getDestinationVolume());
			volumes.add(((SynchronizationSet)checkSet).getSecondary().getDestinationVolume());
		}
		for (Volume checkVolume:volumes)
		{
			if (checkVolume != null && (checkVolume.getFsType().equals("afpfs") || checkVolume.getFsType().equals("smbfs") || checkVolume.getFsType().equals("cifs")))
				return MVCFactory.getMVCFactory().getSecurityManager().getCurrentUser();
		}
		return null;
	}

	/**
	 * A remote failure counts as not running or queued.
	 */
	public boolean isCurrentSetRunningOrQueued()
	{
		try
		{
			OperationSet checkSet = getOperationSetAtIndex(selectedSetNum);
			return checkSet != null && executorControl.isRunningOrQueuedForImmediate(checkSet);
		}
		catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
		return false;
	}

	/**
	 * Whether the executor is running something.  A remote failure counts as not executing.
	 */
	public boolean jobExecuting()
	{
		try
		{
			return executorControl.getExecutorStatus(0) != 0;
		}
		catch (RemoteException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
			return false;
		}
	}

	public OperationSetInfoListDetailLevel getListDetailLevel()
	{
		return listDetailLevel;
	}

	public void setListDetailLevel(OperationSetInfoListDetailLevel newListDetailLevel)
	{
		OperationSetInfoListDetailLevel oldListDetailLevel = listDetailLevel;
		listDetailLevel = newListDetailLevel;
		firePropertyChange(kListDetailLevelPropertyName, oldListDetailLevel, listDetailLevel);
	}

	/**
	 * The user's preference; shown unless turned off.
	 */
	public boolean getShowWelcomeScreen()
	{
		return !IndelibleClientPreferences.getUserPreferences().getProperty(kShowWelcomeScreenPropertyName, "Y").equals("N");
	}

	public void setShowWelcomeScreen(boolean show)
	{
		MonitoredProperties userPreferences = IndelibleClientPreferences.getUserPreferences();
		userPreferences.setProperty(kShowWelcomeScreenPropertyName, show ? "Y" : "N");
		try
		{
			IndelibleClientPreferences.storeUserPreferences();
		}
		catch (IOException e)
		{
			logger.error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	public OperationSetDetailModel getDetailModel()
	{
		return detailModel;
	}

	public PassPhraseEntryModel getPassPhraseEntryModel()
	{
		return passPhraseEntryModel;
	}

	public IndelibleVolumeCache getIndelibleVolumeCache()
	{
		return MVCFactory.getMVCFactory().getMainViewModel().getIndelibleVolumeCache();
	}
}
