package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.LogFileInfo;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Lists the text logs of the chosen kind; Open closes the dialog and opens the selected log in
 * the log file viewer of the platform.
 */
public class LogFileSelectorController
{
	private LogFileSelectorViewIF view;
	private LogFileSelectorModel model;
	private LogFileInfo [] logFiles = new LogFileInfo[0];

	public LogFileSelectorController(LogFileSelectorViewIF view)
	{
		this.view = view;
	}

	public void setModel(LogFileSelectorModel model)
	{
		this.model = model;
	}

	/**
	 * The dialog is up: the executor's logs are listed first.
	 */
	public void displayed()
	{
		view.setLogTypeSelected(LogFileSelectorViewIF.LogFileType.kExecutorLogsSelected);
		typeSelected();
	}

	public void typeSelected()
	{
		if (model == null)
			return;
		logFiles = model.getLogFiles(view.getLogTypeSelected());
		view.setLogFiles(logFiles);
		view.enableOpenButton(false);
	}

	public void fileSelected()
	{
		view.enableOpenButton(view.getSelectedItemNum() >= 0);
	}

	public void openButtonPressed()
	{
		int selectedFileNum = view.getSelectedItemNum();
		if (selectedFileNum < 0 || selectedFileNum >= logFiles.length)
			return;
		LogFileInfo openLogFile = logFiles[selectedFileNum];
		view.dismiss();
		try
		{
			MVCFactory.getMVCFactory().openInLogFileViewer(SystemInfo.getSystemInfo().getClientFileForFile(openLogFile.getLogFile()));
		} catch (IOException e)
		{
			Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception opening log file {0}", openLogFile.getLogFile()), e);
		}
	}

	public void cancelButtonPressed()
	{
		view.dismiss();
	}
}
