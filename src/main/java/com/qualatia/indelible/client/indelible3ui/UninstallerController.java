package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.databackup.UninstallerModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class UninstallerController
{
	UninstallerModel model;

	UninstallerViewIF view;

	public UninstallerController(UninstallerViewIF view)
	{
		this.view = view;
	}

	public void setModel(UninstallerModel model)
	{
		this.model = model;
		// Progress arrives as an Integer. At 100 or more the view is closed with the finished
		// result.
		model.addPropertyChangeListener(UninstallerModel.kProgressNumberPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				int progressNumber = ((Integer)evt.getNewValue()).intValue();
				view.setProgressNumber(progressNumber);
				if (progressNumber >= 100)
					view.dismiss(UninstallerViewIF.UninstallerStatus.kUninstallFinished);
			}
		});
		model.addPropertyChangeListener(UninstallerModel.kProgressTextPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				view.setProgressText((String)evt.getNewValue());
			}
		});
	}

	/**
	 * The program leaves the executor first.  Both buttons are disabled before the work starts, so
	 * it can be neither cancelled nor started twice.
	 */
	public void removePressed()
	{
		Indelible.prepareToExit();
		view.enableCancelButton(false);
		view.enableRemoveButton(false);
		model.runUninstallInBackground();
	}

	/**
	 * Cancel only closes the view and leaves the model untouched.
	 */
	public void cancelPressed()
	{
		view.dismiss(UninstallerViewIF.UninstallerStatus.kUninstallCancelled);
	}
}
