package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the rows of the destination list in step with its model, and passes a clicked row on
 * as the selection.
 */
public class DestinationListController
{
	private DestinationListViewIF view;
	private DestinationListModel model;
	private int numRows = 0;

	public DestinationListController(DestinationListViewIF view)
	{
		this.view = view;
	}

	public void setModel(DestinationListModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(DestinationListModel.kDestinationsChangedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				reloadList();
			}
		});
		model.addPropertyChangeListener(DestinationListModel.kSelectedDestinationPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setSelected(((Integer)evt.getOldValue()).intValue(), false);
				view.setSelected(((Integer)evt.getNewValue()).intValue(), true);
			}
		});
		reloadList();
	}

	/**
	 * Rows are reused in order; rows past the new end are removed from the last one back.
	 */
	void reloadList()
	{
		int numDestinations = model.getNumDestinations();
		for (int curDestNum = 0; curDestNum < numDestinations; curDestNum++)
		{
			view.setBackupDestinationAtIndex(curDestNum, model.getDestinationAtIndex(curDestNum), model.getLastBackupDateAtIndex(curDestNum));
			view.setSelected(curDestNum, curDestNum == model.getSelectedIndex());
		}
		while (numRows > numDestinations)
		{
			numRows--;
			view.removeSetAtIndex(numRows);
		}
		numRows = numDestinations;
	}

	public void viewSelected(int memberNum)
	{
		model.setSelectedIndex(memberNum);
	}
}
