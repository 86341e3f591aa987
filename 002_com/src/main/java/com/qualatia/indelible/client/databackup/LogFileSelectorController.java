/*
 * Drives the log file picker. Choosing a log type loads that type's files from the model into the
 * view, and selecting a file enables Open. Open hands the chosen file to the system text editor
 * and closes the dialog.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.LogFileInfo;
import com.qualatia.util.SystemInfo;

public class LogFileSelectorController {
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
		LogFileInfo[] logFiles = null;
		// The chosen type is written back to the view before the list is refreshed. A type outside
		// the three constants leaves the file list unchanged.
		int inSelectedType = view.getLogTypeSelected();
		view.setLogTypeSelected(inSelectedType);
		switch (inSelectedType)
		{
		case LogFileSelectorViewIF.kSummaryBackupLogsSelected:
			logFiles = model.getSummaryBackupLogs();
			break;
		case LogFileSelectorViewIF.kVerboseBackupLogsSelected:
			logFiles = model.getVerboseBackupLogs();
			break;
		case LogFileSelectorViewIF.kExecutorLogsSelected:
			logFiles = model.getExecutorLogs();
			break;
		}
		if (logFiles != null)
		{
			view.setLogFiles(logFiles);
		}
	}

	public void openButtonPressed() 
	{
		// Needs a file to be selected; the Open button is only enabled by fileSelected.
		SystemInfo.getSystemInfo().openInTextEditor(view.getSelectedLogFile().getLogFile());
		view.dismiss();
	}

	public void fileSelected() 
	{
		view.enableOpenButton(true);
	}
	
}
