package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OperationSet;
import com.qualatia.indelible.client.databackup.OperationSetManager;
import com.qualatia.indelible.client.databackup.PredefinedOperationSetInfo;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.ClientFile;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Which predefined sets are selected.  Indices refer to the manager's current list of predefined
 * sets, which is fetched again on every call.
 */
public class PredefinedSetsSelectorModel extends IndelibleChangeModel
{
	private OperationSetManager osm;
	private int[] selectedIndices = new int[0];

	public PredefinedSetsSelectorModel()
	{
		osm = OperationSetManager.getOperationSetManager();
		// A change of the sets (or of the default destination, which the predefined sets use)
		// marks this model changed.
		osm.addPropertyChangeListener(OperationSetManager.kOperationSetsChangedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				setChanged(osm, true);
			}
		});
	}

	public PredefinedOperationSetInfo[] getPredefinedSets()
	{
		return osm.getPredefinedOperationSets();
	}

	public String getDescriptionForSetAtIndex(int index)
	{
		return osm.getPredefinedOperationSetAtIndex(index).getLongDescription();
	}

	/**
	 * The root of the default destination; null when there is none.
	 */
	public ClientFile getDefaultDestinationRoot()
	{
		BackupDest defaultDestination = osm.getDefaultDestination();
		if (defaultDestination instanceof LocalFSBackupDest)
			return ((LocalFSBackupDest)defaultDestination).getDestRoot();
		return null;
	}

	/**
	 * Null is stored as no selection.
	 */
	public void setSelectedPredefinedSetsIndices(int[] indices)
	{
		if (indices != null)
			selectedIndices = indices;
		else
			selectedIndices = new int[0];
	}

	/**
	 * True when a selected predefined set can be made (some need a default destination).
	 */
	public boolean canAddSelectedSetToBackups()
	{
		for (int curIndex:selectedIndices)
		{
			if (osm.getPredefinedOperationSetAtIndex(curIndex).getDefinedSet() != null)
				return true;
		}
		return false;
	}

	/**
	 * Saves each selected set that can be made, at the end of the set list.  A failure is logged
	 * and the other sets are still added.
	 */
	public void addSelectedPredefinedSets()
	{
		for (int curIndex:selectedIndices)
		{
			PredefinedOperationSetInfo checkSet = osm.getPredefinedOperationSetAtIndex(curIndex);
			if (checkSet.getDefinedSet() != null)
			{
				try
				{
					OperationSet newSet = osm.saveSet(checkSet.getDefinedSet(), null);
					osm.addToQuickBackupSets(newSet);
				}
				catch (IOException e)
				{
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
				}
			}
		}
	}
}
