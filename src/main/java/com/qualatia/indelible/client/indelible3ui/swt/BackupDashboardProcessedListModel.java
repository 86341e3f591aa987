/*
 * Presents the dashboard model's processed files as a ListScrollerModel. Each numberOfValues
 * change on the dashboard model makes it recount and fire ListScrollerModel.numItems.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.BackupDashboardModel;
import com.qualatia.indelible.client.indelible3ui.IndelibleChangeModel;
import com.qualatia.indelible.client.indelible3ui.ListScrollerModel;
import com.qualatia.indelible.client.indelible3ui.ProcessedFileInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class BackupDashboardProcessedListModel extends IndelibleChangeModel implements ListScrollerModel<ProcessedFileInfo>
{
	private BackupDashboardModel model;
	/**
	 * -1 marks the count as not yet computed, so the first valuesChanged reports a change from -1.
	 */
	private int numProcessedFiles = -1;

	public BackupDashboardProcessedListModel(BackupDashboardModel model)
	{
		this.model = model;
		model.addPropertyChangeListener("numberOfValues", new PropertyChangeListener()
				{

					@Override
					public void propertyChange(PropertyChangeEvent evt) 
					{
						valuesChanged();
					}

				});
	}
	@Override
	public ProcessedFileInfo getItemAtIndex(int index) 
	{
		// List index 0 maps to model entry 1, so the model's entries are numbered from 1.
		return model.getProcessedFileInfo(index + 1);
	}

	@Override
	public int getNumItems() 
	{
		// The count is the current queue position minus one; for example, position 5 gives 4
		// items, model entries 1 to 4.
		return (int) model.getCurrentQueuePosition() - 1;
	}

	@Override
	public void valuesChanged() 
	{
		int oldNumProcessedFiles = numProcessedFiles;
		numProcessedFiles = (int) model.getCurrentQueuePosition() - 1;
		firePropertyChange("ListScrollerModel.numItems", oldNumProcessedFiles, numProcessedFiles);
	}
	
	@Override
	public int getMaxIndex()
	{
		// The maximum index is the queue index of list item 0 (model entry 1). It is 0 when the
		// list is empty or that entry is null.
		if (getNumItems() > 0)
		{
			ProcessedFileInfo firstItem = getItemAtIndex(0);
			if (firstItem != null)
				return (int) firstItem.getQueueIndex();
		}
		return 0;
			
	}

}
