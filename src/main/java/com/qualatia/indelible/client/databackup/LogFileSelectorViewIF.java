/*
 * View contract for the log file picker. The three constants identify the log types that
 * getLogTypeSelected returns. LogFileSelectorController switches on them to fetch summary backup,
 * verbose backup or executor logs from the model.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.LogFileInfo;

public interface LogFileSelectorViewIF 
{
	static final int kSummaryBackupLogsSelected = 0;
	static final int kVerboseBackupLogsSelected = 1;
	static final int kExecutorLogsSelected = 2;

	public void setLogTypeSelected(int logType);

	public void setLogFiles(LogFileInfo[] logFiles);

	public int getLogTypeSelected();

	public void setModel(LogFileSelectorModel model);

	public LogFileInfo getSelectedLogFile();

	public void enableOpenButton(boolean enable);

	public void dismiss();

}
