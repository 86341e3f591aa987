/*
 * Drives a dialog shown while checking for an upgrade. show listens once to the update manager and
 * starts the animation. The first property event dismisses the view as normal for
 * "updateAvailable" and as no-update for any other name, and a cancel removes the listener before
 * dismissing.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CheckingForUpgradeAvailabilityController
{
	CheckingForUpgradeAvailabilityViewIF view;
	DataBackupUpdateManager updateManager;
	private PropertyChangeListener updateListener;
	
	public CheckingForUpgradeAvailabilityController(CheckingForUpgradeAvailabilityViewIF inView)
	{
		view = inView;
	}
	
	public void show()
	{
		// setUpateManager must be called before show, otherwise updateManager is null here.
		updateManager.addPropertyChangeListener(updateListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getPropertyName().equals("updateAvailable"))
					view.dismiss(CheckingForUpgradeAvailabilityViewIF.kNormalDismiss);
				else
					view.dismiss(CheckingForUpgradeAvailabilityViewIF.kNoUpdateDismiss);
				// Removes itself so only the first event dismisses the view.
				updateManager.removePropertyChangeListener(this);
			}
		});
		view.startAnimation();
	}

	public void cancelButtonPressed()
	{
		if (updateListener != null)
		{
			updateManager.removePropertyChangeListener(updateListener);
			updateListener = null;
		}
		view.dismiss(CheckingForUpgradeAvailabilityViewIF.kCancelDismiss);
	}
	
	public void setUpateManager(DataBackupUpdateManager newUpdateManager)
	{
		updateManager = newUpdateManager;
	}

	public void hide()
	{
		view.stopAnimation();
	}
}
