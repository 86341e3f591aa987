/*
 * Drives the log file selector dialog. Choosing a log type loads that type's files from the model
 * into the view, and selecting a file enables Open. Open dismisses the dialog, then opens the
 * chosen file in a text editor from a background thread after a two-second delay.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.LogFileInfo;
import com.qualatia.util.SystemInfo;

public class LogFileSelectorController
{
	LogFileSelectorViewIF view;
	LogFileSelectorModel model;
	public LogFileSelectorController(LogFileSelectorViewIF inView)
	{
		view = inView;
	}
	
	public void setModel(LogFileSelectorModel newModel)
	{
		model = newModel;
	}
	
	public void cancelButtonPressed()
	{
		view.dismiss();
	}
	
	public void typeSelected()
	{
		// Choosing a type does nothing until setModel has been called.
		if (model == null)
			return;
		LogFileInfo [] logFiles = null;
		int inSelectedType = view.getLogTypeSelected();
		view.setLogTypeSelected(inSelectedType);
		switch (inSelectedType)
		{
		case LogFileSelectorViewIF.kSummaryBackupLogsSelected:	// summary logs
			logFiles = model.getSummaryBackupLogs();
			break;
		case LogFileSelectorViewIF.kVerboseBackupLogsSelected:	// verbose logs
			logFiles = model.getVerboseBackupLogs();
			break;
		case LogFileSelectorViewIF.kExecutorLogsSelected:	// executor logs
			logFiles = model.getExecutorLogs();
			break;
		}
		// A type matching none of the three constants leaves logFiles null, so the view's current
		// list stays as it is.
		if (logFiles != null)
			view.setLogFiles(logFiles);		
	}
	
	public void openButtonPressed()
	{
		view.dismiss();	// Dismiss first, then open the file after a short delay
		Thread bgThread = new Thread(new Runnable()
		{

			public void run()
			{
				try
				{
					Thread.sleep(2000);
				} catch (InterruptedException e)
				{
					// An interrupted sleep is printed, and the file is still opened.
					e.printStackTrace();
				}
				// The selected file is read from the view after it has been dismissed.
				SystemInfo.getSystemInfo().openInTextEditor(view.getSelectedLogFile().getLogFile());
			}
		});
		bgThread.start();
	}
	
	public void fileSelected()
	{
		view.enableOpenButton(true);
	}
}
