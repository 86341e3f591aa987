/*
 * Holds the state for the manage-versions dialog. It owns a destination selector model, copies
 * that selector's destination into selectedDest, and sends each change on as "destinationSelected"
 * for the controller. getVersions lists the destination's versions only while a directory or
 * volume is selected. runCleanup builds an immediate execution plan that holds one old-version
 * cleanup action for selectedDest and stores it in the execution plan storage, which
 * setExecutionPlanStorage must supply first.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.ExecutionPlanStorage;
import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OldVersionCleanupAction;
import com.qualatia.util.ClientFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

import org.apache.log4j.Logger;

public class ManageVersionsModel extends DataBackupChangeModel implements PropertyChangeListener
{
	BackupDestinationSelectorModel selectorModel;
	ExecutionPlanStorage eps;
	LocalFSBackupDest selectedDest;
	public ManageVersionsModel()
	{
		selectorModel = new BackupDestinationSelectorModel(true);
		selectorModel.addPropertyChangeListener("destination", this);
	}
	
	public LocalFSBackupDest getSelectedDest()
	{
		return selectedDest;
	}
	
	public void reset()
	{
		selectorModel.getVDModel().setSelected((ClientFile)null);
	}
	
	public BackupDestinationSelectorModel getSelectorModel()
	{
		return selectorModel;
	}
	
	/**
	 * The false and true values carry no data; listeners read getSelectedDest instead.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("destination"))
		{
			selectedDest = selectorModel.getBackupDestination();
			firePropertyChange("destinationSelected", false, true);
		}
	}
	public Date[] getVersions()
	{
		// With no destination, or with neither a directory nor a volume selected, an empty array
		// is returned instead of null.
		if (selectedDest != null && 
				(selectorModel.getVDModel().getSelectedDirectory() != null ||
				selectorModel.getVDModel().getSelectedVolume() != null))
			return selectedDest.getAvailableVersions();
		else
			return new Date[0];
	}
	
	/**
	 * Needs eps to be set beforehand.
	 */
	public void runCleanup()
	{
		OldVersionCleanupAction cleanupAction = new OldVersionCleanupAction();
		try
		{
			ImmediateExecutionPlan execPlan = eps.createImmediateExecutionPlan();
			cleanupAction.setDestinationToClean(selectedDest);
			execPlan.appendExecutionAction(cleanupAction);
			// The plan is marked ready before it is handed to storage, so it is stored already
			// able to run.
			execPlan.setReadyToExecute(true);
			eps.updateExecutionPlan(execPlan, true);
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
	}
	
	public void setExecutionPlanStorage(ExecutionPlanStorage newEPS)
	{
		eps = newEPS;
	}
}
