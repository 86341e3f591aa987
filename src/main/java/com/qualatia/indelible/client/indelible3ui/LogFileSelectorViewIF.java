/*
 * Contract of the log file selector dialog: the controller sets and reads the log kind, fills the
 * list, enables Open when an item is selected, and dismisses it.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.executor.LogFileInfo;

public interface LogFileSelectorViewIF
{
	public enum LogFileType
	{
		kExecutorLogsSelected,
		kGUILogsSelected,
		kSummaryBackupLogsSelected,
		kVerboseBackupLogsSelected
	}

	public void setModel(LogFileSelectorModel model);
	public void setLogTypeSelected(LogFileType selectedType);
	public LogFileType getLogTypeSelected();
	public void setLogFiles(LogFileInfo[] logFiles);
	/**
	 * -1 when no file is selected.
	 */
	public int getSelectedItemNum();
	public void enableOpenButton(boolean enable);
	public void dismiss();
}
