/*
 * Fills the results panel once the comparison has run, and shows the selected item's two sides.
 * setModel registers a listener on kCompareFinishedPropertyName that redisplays the whole tree
 * from "/" and writes the model's summary, then clears the status text. treeSelected asks the
 * model for each side's path and information, and does nothing when no item is selected.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.FilePath;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Shows the comparison's tree once it is done, and both sides of the selected item.
 */
public class CompareResultsController
{
	private CompareResultsPanelIF view;
	private CompareResultsModel model;

	public CompareResultsController(CompareResultsPanelIF view)
	{
		this.view = view;
	}

	public void setModel(CompareResultsModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(CompareResultsModel.kCompareFinishedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.update(FilePath.getFilePath("/"));
				view.setStatusText(model.getSummaryText());
			}
		});
		view.setStatusText("");
	}

	public void treeSelected()
	{
		FilePath selectedPath = view.getSelectedPath();
		if (selectedPath == null)
			return;
		view.setPrimaryMetaData(model.getPrimaryPath(selectedPath), model.getPrimaryMetaData(selectedPath));
		view.setSecondaryMetaData(model.getSecondaryPath(selectedPath), model.getSecondaryMetaData(selectedPath));
	}
}
