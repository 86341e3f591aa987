/*
 * Keeps the versions list and the Remove Oldest Version button in step with the model. setModel
 * subscribes to the detail model's versions-loaded event, and each event, like the first call,
 * re-reads the versions and the removal rule through showVersions. The button handler disables the
 * button before starting clean-up. It re-enables the button only if starting fails; after a
 * successful start the button stays off until the next versions-loaded event.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.logging.ErrorLogMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Shows the destination's versions; Remove Oldest Version is enabled while one can be removed.
 */
public class ManageVersionsController
{
	private ManageVersionsViewIF view;
	private ManageVersionsModel model;

	public ManageVersionsController(ManageVersionsViewIF view)
	{
		this.view = view;
	}

	public void setModel(ManageVersionsModel newModel)
	{
		model = newModel;
		model.getDetailModel().addPropertyChangeListener(DestinationDetailModel.kVersionsLoadedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				showVersions();
			}
		});
		showVersions();
	}

	void showVersions()
	{
		view.setVersions(model.getVersions());
		view.enableRemoveOldestVersionButton(model.canRemoveOldest());
	}

	public void removeOldestVersionPressed()
	{
		if (!model.canRemoveOldest())
			return;
		// Disabled before clean-up starts, so the button cannot be pressed again while this
		// removal is under way.
		view.enableRemoveOldestVersionButton(false);
		try
		{
			model.runCleanup();
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			view.enableRemoveOldestVersionButton(true);
		}
	}
}
