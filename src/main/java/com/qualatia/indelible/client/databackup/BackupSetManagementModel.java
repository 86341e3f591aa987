package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.OperationSet;
import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Model of the backup-set management window: the stored backup sets and the quick backup sets,
 * both kept by the OperationSetManager, and which of them are selected. Regular sets may be
 * selected several at a time, quick backup sets one at a time (-1 for none). Any change in the
 * manager is passed on as a "changed" event, which makes the controller reload both lists.
 */
public class BackupSetManagementModel extends DataBackupChangeModel
{
	private OperationSetManager osm;
	private int [] selectedBackupSetsIndices = new int[0];
	private int selectedQuickBackupSetIndex = -1;
	private RenameSetModel renameSetModel = new RenameSetModel();

	public BackupSetManagementModel()
	{
		osm = OperationSetManager.getOperationSetManager();
		osm.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				setChanged(BackupSetManagementModel.this, true);
			}
		});
	}

	/**
	 * Load failures are logged and give an empty list.
	 */
	public OperationSet [] getOperationSets()
	{
		try
		{
			return osm.getOperationSets();
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			return new OperationSet[0];
		}
	}

	public OperationSet [] getQuickBackupSets()
	{
		try
		{
			return osm.getQuickBackupSets();
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			return new OperationSet[0];
		}
	}

	public int getNumberOfQuickBackupSets()
	{
		return osm.getNumberOfQuickBackupSets();
	}

	public OperationSet getOperationSetAtIndex(int index) throws RemoteException, IOException
	{
		return osm.getOperationSetAtIndex(index);
	}

	public RenameSetModel getRenameSetModel()
	{
		return renameSetModel;
	}

	public int [] getSelectedBackupSetsIndices()
	{
		return selectedBackupSetsIndices;
	}

	public void setSelectedBackupSetsIndices(int [] newSelectedBackupSetsIndices)
	{
		selectedBackupSetsIndices = newSelectedBackupSetsIndices;
	}

	/**
	 * Indexes that no longer name a stored set are skipped.
	 */
	public OperationSet [] getSelectedBackupSets()
	{
		OperationSet [] operationSets = getOperationSets();
		ArrayList<OperationSet> selectedSets = new ArrayList<OperationSet>();
		for (int curIndexNum = 0; curIndexNum < selectedBackupSetsIndices.length; curIndexNum++)
		{
			int curIndex = selectedBackupSetsIndices[curIndexNum];
			if (curIndex >= 0 && curIndex < operationSets.length)
				selectedSets.add(operationSets[curIndex]);
		}
		return selectedSets.toArray(new OperationSet[selectedSets.size()]);
	}

	public int getSelectedQuickBackupSetIndex()
	{
		return selectedQuickBackupSetIndex;
	}

	public void setSelectedQuickBackupSetIndex(int newSelectedQuickBackupSetIndex)
	{
		selectedQuickBackupSetIndex = newSelectedQuickBackupSetIndex;
	}

	/**
	 * Returns null when no quick backup set is selected.
	 */
	public OperationSet getSelectedQuickBackupSet()
	{
		OperationSet [] quickBackupSets = getQuickBackupSets();
		if (selectedQuickBackupSetIndex >= 0 && selectedQuickBackupSetIndex < quickBackupSets.length)
			return quickBackupSets[selectedQuickBackupSetIndex];
		return null;
	}

	boolean isQuickBackupSet(OperationSet checkSet)
	{
		OperationSet [] quickBackupSets = getQuickBackupSets();
		for (int curSetNum = 0; curSetNum < quickBackupSets.length; curSetNum++)
		{
			if (quickBackupSets[curSetNum].equals(checkSet))
				return true;
		}
		return false;
	}

	/**
	 * True when at least one selected set is not yet a quick backup set.
	 */
	public boolean canAddSelectedSetToQuickBackups()
	{
		OperationSet [] selectedSets = getSelectedBackupSets();
		for (int curSetNum = 0; curSetNum < selectedSets.length; curSetNum++)
		{
			if (!isQuickBackupSet(selectedSets[curSetNum]))
				return true;
		}
		return false;
	}

	/**
	 * Appends the selected sets that are not quick backup sets yet, in selection order.
	 */
	public void addSelectedSetToQuickBackups()
	{
		OperationSet [] selectedSets = getSelectedBackupSets();
		try
		{
			for (int curSetNum = 0; curSetNum < selectedSets.length; curSetNum++)
			{
				if (!isQuickBackupSet(selectedSets[curSetNum]))
					osm.addToQuickBackupSets(selectedSets[curSetNum]);
			}
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	/**
	 * Takes the selected set off the quick backup list; the set itself stays stored.
	 */
	public void removeSelectedQuickBackupSet()
	{
		OperationSet removeSet = getSelectedQuickBackupSet();
		if (removeSet == null)
			return;
		try
		{
			osm.removeFromQuickBackupSets(removeSet);
			selectedQuickBackupSetIndex = -1;
		}
		catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
		}
	}

	/**
	 * Deletes every selected set from storage (and from the quick backup list).
	 */
	public void removeSelectedBackupSet() throws RemoteException, IOException
	{
		OperationSet [] removeSets = getSelectedBackupSets();
		selectedBackupSetsIndices = new int[0];
		selectedQuickBackupSetIndex = -1;
		osm.removeOperationSets(removeSets);
	}

	/**
	 * The selection follows the moved set. Nothing moves for the first entry.
	 */
	public void moveSelectedQuickBackupSetUp()
	{
		OperationSet moveSet = getSelectedQuickBackupSet();
		if (moveSet != null && selectedQuickBackupSetIndex > 0)
		{
			osm.moveQuickBackupSetUp(moveSet);
			selectedQuickBackupSetIndex--;
		}
	}

	/**
	 * The selection follows the moved set. Nothing moves for the last entry.
	 */
	public void moveSelectedQuickBackupSetDown()
	{
		OperationSet moveSet = getSelectedQuickBackupSet();
		if (moveSet != null && selectedQuickBackupSetIndex < getNumberOfQuickBackupSets() - 1)
		{
			osm.moveQuickBackupSetDown(moveSet);
			selectedQuickBackupSetIndex++;
		}
	}

	public void duplicateSet(OperationSet setToDuplicate, String name) throws RemoteException, IOException
	{
		osm.duplicateSet(setToDuplicate, name);
	}

	public void renameSet(OperationSet setToRename, String newName) throws RemoteException, IOException
	{
		osm.renameSet(setToRename, newName);
	}

	/**
	 * Clears both selections; the "changed" event makes the controller reload the lists.
	 */
	public void reset()
	{
		selectedBackupSetsIndices = new int[0];
		selectedQuickBackupSetIndex = -1;
		setChanged(this, false);
	}
}
