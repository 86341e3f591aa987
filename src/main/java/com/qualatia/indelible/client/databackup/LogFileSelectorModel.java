/*
 * Lists the executor, verbose backup and summary backup logs for a log-file selector, taking each
 * list from one LogFileManager.
 */
package com.qualatia.indelible.client.databackup;

import com.qualatia.indelible.client.executor.LogFileInfo;
import com.qualatia.indelible.client.executor.LogFileManager;

public class LogFileSelectorModel extends DataBackupChangeModel {
    /**
     * Created once in the constructor and reused for every list request.
     */
    LogFileManager lfm;

    public LogFileSelectorModel() {
        lfm = new LogFileManager();
    }

    public LogFileInfo[] getExecutorLogs() {
        return lfm.getExecutorLogs();
    }

    public LogFileInfo[] getVerboseBackupLogs() {
        return lfm.getVerboseBackupLogs();
    }

    public LogFileInfo[] getSummaryBackupLogs() {
        return lfm.getSummaryBackupLogs();
    }
}
