package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.server.BackupDest;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * The destinations shown in the list, each with the date of its last backup, and which one is
 * selected (-1 for none).
 */
public class DestinationListModel extends IndelibleChangeModel
{
	public static final String kDestinationsChangedPropertyName = "destinationsChanged";
	public static final String kSelectedDestinationPropertyName = "selectedDestination";
	private ArrayList<BackupDest> destinations = new ArrayList<BackupDest>();
	private ArrayList<Date> lastBackupDates = new ArrayList<Date>();
	private int selectedIndex = -1;

	/**
	 * Replaces the list.  The destination that was selected stays selected when it is still in the
	 * list (destinations are the same when their names are).  Nothing changes, and the selected
	 * destination is not shown again, when the same destinations come with the same dates.
	 */
	public void setDestinations(BackupDest [] newDestinations, Date [] newLastBackupDates)
	{
		BackupDest oldSelected;
		int newSelectedIndex = -1;
		synchronized(this)
		{
			boolean same = newDestinations.length == destinations.size();
			for (int curDestNum = 0; same && curDestNum < newDestinations.length; curDestNum++)
				same = newDestinations[curDestNum].getName().equals(destinations.get(curDestNum).getName())
						&& Objects.equals(newLastBackupDates[curDestNum], lastBackupDates.get(curDestNum));
			if (same)
				return;
			oldSelected = getSelectedDestination();
			destinations.clear();
			lastBackupDates.clear();
			for (int curDestNum = 0; curDestNum < newDestinations.length; curDestNum++)
			{
				destinations.add(newDestinations[curDestNum]);
				lastBackupDates.add(newLastBackupDates[curDestNum]);
				if (oldSelected != null && newDestinations[curDestNum].getName().equals(oldSelected.getName()))
					newSelectedIndex = curDestNum;
			}
			selectedIndex = -1;
		}
		firePropertyChange(kDestinationsChangedPropertyName, false, true);
		setSelectedIndex(newSelectedIndex);
	}

	public synchronized int getNumDestinations()
	{
		return destinations.size();
	}

	public synchronized BackupDest getDestinationAtIndex(int index)
	{
		return destinations.get(index);
	}

	public synchronized Date getLastBackupDateAtIndex(int index)
	{
		return lastBackupDates.get(index);
	}

	public synchronized int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * Null when nothing is selected.
	 */
	public synchronized BackupDest getSelectedDestination()
	{
		if (selectedIndex < 0 || selectedIndex >= destinations.size())
			return null;
		return destinations.get(selectedIndex);
	}

	/**
	 * -1 selects nothing; an index past the end is ignored.  Listeners get the old and the new
	 * index.
	 */
	public void setSelectedIndex(int newSelectedIndex)
	{
		int oldSelectedIndex;
		synchronized(this)
		{
			if (newSelectedIndex >= destinations.size())
				return;
			oldSelectedIndex = selectedIndex;
			selectedIndex = newSelectedIndex;
		}
		firePropertyChange(kSelectedDestinationPropertyName, Integer.valueOf(oldSelectedIndex), Integer.valueOf(newSelectedIndex));
	}

	/**
	 * The cache of server and cloud volumes that the rows' icons follow.
	 */
	public IndelibleVolumeCache getIndelibleVolumeCache()
	{
		return MVCFactory.getMVCFactory().getMainViewModel().getIndelibleVolumeCache();
	}
}
