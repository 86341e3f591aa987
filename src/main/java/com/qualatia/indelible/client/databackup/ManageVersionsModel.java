/*
 * Holds the destination picked for version management and runs the cleanup of old versions. It
 * wraps a backup-destination selector model and relays the selector's "destination" events under
 * its own names. A vetoable change becomes destinationDirectorySelected, which lets a listener
 * refuse the directory. A completed change first caches the selected LocalFSBackupDest and then
 * fires destinationSelected. Version lookups and runCleanup work on that cached destination, and
 * runCleanup also needs the execution-plan storage to be set beforehand.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OldVersionCleanupAction;
import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;
import com.qualatia.util.ClientFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

import org.apache.log4j.Logger;

public class ManageVersionsModel extends DataBackupChangeModel implements PropertyChangeListener
{
	public static final String kDestinationSelectedPropertyName = "destinationSelected";
	public static final String kDestinationDirectorySelectedPropertyName = "destinationDirectorySelected";
	/**
	 * Made editable in the constructor. Its destination events are the only source of both relayed
	 * properties.
	 */
	BackupDestinationSelectorModel selectorModel = new BackupDestinationSelectorModel(true, false);
	ExecutionPlanStorage eps;
	LocalFSBackupDest selectedDest;

	public ManageVersionsModel()
	{
		selectorModel.setEditable(true);
		selectorModel.addPropertyChangeListener("destination", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt) 
			{
				// The cast requires the selector to produce a local file-system destination.
				selectedDest = (LocalFSBackupDest) selectorModel.getBackupDestination();
				// The old and new values are fixed at false and true, so they always differ, which
				// lets each change be reported even when the same destination is chosen again.
				ManageVersionsModel.this.firePropertyChange(kDestinationSelectedPropertyName, false, true);
			}
		});
		selectorModel.addVetoableChangeListener("destination", new VetoableChangeListener(){

			@Override
			public void vetoableChange(PropertyChangeEvent evt)
					throws PropertyVetoException {
				// A PropertyVetoException thrown by a listener of the relayed property passes out
				// of this listener, which refuses the selector's change.
				ManageVersionsModel.this.fireVetoablePropertyChange(evt.getSource(), kDestinationDirectorySelectedPropertyName, evt.getOldValue(), evt.getNewValue());
			}
			
		});
	}
	
	public LocalFSBackupDest getSelectedDest()
	{
		return selectedDest;
	}

	public void reset()
	{
		try {
			// Clearing the selection goes through the same vetoable path. A veto here is only
			// printed.
			selectorModel.getBackupVDModel().setSelected((ClientFile)null);
		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}
	}
	
	public BackupDestinationSelectorModel getSelectorModel()
	{
		return selectorModel;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
		if (evt.getPropertyName().equals("destination"))
		{
			selectedDest = (LocalFSBackupDest) selectorModel.getBackupDestination();
			firePropertyChange(kDestinationSelectedPropertyName, false, true);
		}
	}

	public Date[] getVersions() {
		// A zero-length array is returned when no destination, directory or volume is selected.
		// Otherwise the result is whatever the destination reports.
		if (selectedDest == null || (selectorModel.getBackupVDModel().getSelectedDirectory() == null && selectorModel.getBackupVDModel().getSelectedVolume() == null))
			return new Date[0];	// Nothing selected
		else
			return selectedDest.getAvailableVersions();
	}

	public void runCleanup() 
	{
		OldVersionCleanupAction cleanupAction = new OldVersionCleanupAction();
		
		try {
			// The plan is created, given the cleanup action, marked ready and then stored.
			// Failures are only logged, so callers such as removeOldestPressed carry on as if it
			// succeeded.
			ImmediateExecutionPlan execPlan = eps.createImmediateExecutionPlan();
			cleanupAction.setDestinationToClean(selectedDest);
			execPlan.appendExecutionAction(cleanupAction);
			execPlan.setReadyToExecute(true);
			eps.updateExecutionPlan(execPlan, true);
		} catch (RemoteException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception RemoteException", e);
		} catch (IOException e) {
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
		}
	}

	public void setExecutionPlanStorage(ExecutionPlanStorage newEPS)
	{
		eps = newEPS;
	}

}
