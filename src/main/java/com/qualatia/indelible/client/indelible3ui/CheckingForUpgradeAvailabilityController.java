package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * setUpateManager must be called before show(), because show() starts the check on the update
 * manager and listens for its answer.
 */
public class CheckingForUpgradeAvailabilityController
{
	CheckingForUpgradeAvailabilityViewIF view;
	IndelibleUpdateManager updateManager;
	private PropertyChangeListener updateListener;

	public CheckingForUpgradeAvailabilityController(CheckingForUpgradeAvailabilityViewIF inView)
	{
		view = inView;
	}

	public void show()
	{
		updateManager.addPropertyChangeListener(updateListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// The listener removes itself after the first answer, so the view is dismissed once.
				updateManager.removePropertyChangeListener(this);
				hide();
				if (evt.getPropertyName().equals("updateAvailable"))
					view.dismiss(CheckingForUpgradeAvailabilityViewIF.CheckForUpdateResult.kUpdateAvailable);
				else if (evt.getPropertyName().equals(IndelibleUpdateManager.kUpdateCheckFailedPropertyName))
					view.dismiss(CheckingForUpgradeAvailabilityViewIF.CheckForUpdateResult.kCheckFailed);
				else
					view.dismiss(CheckingForUpgradeAvailabilityViewIF.CheckForUpdateResult.kNoUpdateAvailable);
			}
		});
		view.startAnimation();
		updateManager.checkForUpdateInBackground();
	}

	/**
	 * The check keeps running in the background; its listener is removed, so its answer is dropped.
	 */
	public void cancelButtonPressed()
	{
		updateManager.removePropertyChangeListener(updateListener);
		hide();
		view.dismiss(CheckingForUpgradeAvailabilityViewIF.CheckForUpdateResult.kCancelled);
	}

	public void setUpateManager(IndelibleUpdateManager newUpdateManager)
	{
		updateManager = newUpdateManager;
	}

	public void hide()
	{
		view.stopAnimation();
	}
}
