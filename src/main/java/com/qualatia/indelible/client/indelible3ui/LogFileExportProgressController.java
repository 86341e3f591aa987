package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Shows how far an export has got and closes the dialog when it ends.  The dialog builds its
 * contents when it opens, after the model is set, so the model's news reach it through the UI
 * thread's queue.
 */
public class LogFileExportProgressController
{
	private LogFileExportProgressDialogIF dialog;
	private LogFileExportModel model;
	private boolean dismissed = false;

	public LogFileExportProgressController(LogFileExportProgressDialogIF dialog)
	{
		this.dialog = dialog;
	}

	public void setModel(LogFileExportModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(LogFileExportModel.kProgressPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				runOnDialog(new TrappedRunnable()
				{
					protected void runTrapped()
					{
						dialog.setProgress(model.getNumExported(), model.getNumToExport());
					}
				});
			}
		});
		model.addPropertyChangeListener(LogFileExportModel.kFinishedPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				runOnDialog(new TrappedRunnable()
				{
					protected void runTrapped()
					{
						dismissDialog();
					}
				});
			}
		});
		runOnDialog(new TrappedRunnable()
		{
			protected void runTrapped()
			{
				dialog.setExportTo(model.getExportPath().toString());
				dialog.setProgress(model.getNumExported(), model.getNumToExport());
			}
		});
	}

	private void runOnDialog(Runnable dialogUpdate)
	{
		MVCFactory.getMVCFactory().runOnUIThread(dialogUpdate);
	}

	public void cancelButtonPressed()
	{
		model.cancel();
		dismissDialog();
	}

	/**
	 * The dialog closes once, whether the export ends or is cancelled first.
	 */
	private void dismissDialog()
	{
		if (!dismissed)
		{
			dismissed = true;
			dialog.dismiss();
		}
	}
}
