/*
 * Presents the dashboard model's unprocessed files as a ListScrollerModel. It recounts and fires
 * ListScrollerModel.numItems on each numberOfValues change from the dashboard model.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.BackupDashboardModel;
import com.qualatia.indelible.client.indelible3ui.IndelibleChangeModel;
import com.qualatia.indelible.client.indelible3ui.ListScrollerModel;
import com.qualatia.indelible.client.indelible3ui.UnprocessedFileInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class BackupDashboardUnprocessedListModel extends IndelibleChangeModel implements ListScrollerModel<UnprocessedFileInfo>
{
	private BackupDashboardModel model;
	/**
	 * -1 means not yet counted, so the first valuesChanged reports a change from -1.
	 */
	private int numUnprocessedFiles = -1;
	
	public BackupDashboardUnprocessedListModel(BackupDashboardModel model)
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
	public UnprocessedFileInfo getItemAtIndex(int index) 
	{
		// List index i reads model entry i + 1, so the model's entries are numbered from 1.
		return model.getUnprocessedFileInfo(index + 1);
	}

	@Override
	public int getNumItems() 
	{
		// The count is the model's unprocessed total minus one; for example, a total of 6 gives 5
		// items, list indexes 0 to 4.
		return (int) model.getNumUnprocessedFiles() - 1;
	}

	@Override
	public void valuesChanged() 
	{
		int oldNumUnprocessedFiles = numUnprocessedFiles;
		numUnprocessedFiles = (int) model.getNumUnprocessedFiles() - 1;
		firePropertyChange("ListScrollerModel.numItems", oldNumUnprocessedFiles, numUnprocessedFiles);
	}
	
	@Override
	public int getMaxIndex()
	{
		if (getNumItems() > 0)
		{
			// Unlike the processed list, the maximum comes from the last item, list index numItems
			// - 1; for example, 5 items read model entry 5. It is 0 when the list is empty or that
			// entry is null.
			UnprocessedFileInfo lastItem = getItemAtIndex(getNumItems() - 1);
			if (lastItem != null)
				return (int) lastItem.getQueueIndex();
		}
		return 0;
			
	}

}
