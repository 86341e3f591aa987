/*
 * Backs the predefined-set selector by querying the shared OperationSetManager on every call
 * instead of caching set info, and marks itself changed through setChanged when the manager
 * reports operationSetsChanged. The controller stores the view's selected indices here.
 * canAddSelectedSetToBackups and addSelectedPredefinedSets both treat a selected set as addable
 * only when its info returns a non-null defined set.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class PredefinedSetsSelectorModel extends DataBackupChangeModel
{
	private OperationSetManager osm;
	private int[] selectedIndices = new int[0];
	public PredefinedSetsSelectorModel()
	{
		osm = OperationSetManager.getOperationSetManager();
		osm.addPropertyChangeListener("operationSetsChanged",
				new PropertyChangeListener()
				{

					public void propertyChange(PropertyChangeEvent evt) {
						setChanged(osm, true);
					}
				});
	}
	
	/**
	 * Fetches the predefined sets from the operation set manager on each call
	 */
	public PredefinedOperationSetInfo[] getPredefinedSetNames()
	{
		return osm.getPredefinedOperationSets();
	}
	
	public String getDescriptionForSetAtIndex(int index)
	{
		PredefinedOperationSetInfo predefinedSets[] = osm.getPredefinedOperationSets();
		return predefinedSets[index].getLongDescription();
	}
	
	public ClientFile getDefaultDestinationRoot()
	{
		// The default destination must be a LocalFSBackupDest or null; null yields a null root.
		LocalFSBackupDest defaultDestination = (LocalFSBackupDest) osm.getDefaultDestination();
		if (defaultDestination != null)
			return defaultDestination.getDestRoot();
		return null;
	}
	
	public void setSelectedPredefinedSetsIndices(int[] indices)
	{
		// A null selection becomes an empty array, so canAddSelectedSetToBackups returns false and
		// addSelectedPredefinedSets does nothing.
		if (indices != null)
			this.selectedIndices = indices;
		else
			this.selectedIndices = new int[0];
	}
	
	public boolean canAddSelectedSetToBackups()
	{
		boolean canAdd = false;
		// Example: indices {0, 2} where only set 2 has a defined set gives one addable set, so Add
		// is enabled; a CD/DVD set may have its media set saved by each getDefinedSet call made
		// here.
		if (selectedIndices.length > 0)
		{
			// Count the selected sets that have a defined set
			int numberAddable = 0;
			for (int indexToCheck = 0; indexToCheck < selectedIndices.length; indexToCheck++)
			{
				PredefinedOperationSetInfo checkSet = osm.getPredefinedOperationSetAtIndex(selectedIndices[indexToCheck]);
				if (checkSet.getDefinedSet() != null)
					numberAddable++;
			}
			if (numberAddable > 0)
			{
				canAdd = true;
			}
			else
				canAdd = false;
		}
		return canAdd;
	}
	
	public void addSelectedPredefinedSets()
	{
		if (selectedIndices.length > 0)
		{
			int numberAddable = 0;
			for (int indexToCheck = 0; indexToCheck < selectedIndices.length; indexToCheck++)
			{
				PredefinedOperationSetInfo checkSet = osm.getPredefinedOperationSetAtIndex(selectedIndices[indexToCheck]);
				if (checkSet.getDefinedSet() != null)
				{
					// Each addable set is saved with a null second argument and the saved copy
					// goes to the quick backup sets; a failure is logged and the loop moves on to
					// the next index.
					try {
						// Save the defined set and add it to the quick backup sets
						OperationSet newSet = osm.saveSet(checkSet.getDefinedSet(), null);
						osm.addToQuickBackupSets(newSet);
					} catch (RemoteException e) {
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					} catch (IOException e) {
						Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					}
				}
			}
		}
	}
}
