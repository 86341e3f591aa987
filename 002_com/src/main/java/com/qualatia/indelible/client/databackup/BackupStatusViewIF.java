/*
 * Declares the operations a backup status view offers: switching between pause and run buttons,
 * enabling them, a determinate or indeterminate progress bar, and labels for the current path,
 * file count and per-file progress. setModel links the view to the BackupStatusDisplayModel it
 * displays.
 */
package com.qualatia.indelible.client.databackup;

public interface BackupStatusViewIF {

	public abstract void showPauseButton();

	public abstract void showRunButton();

	public abstract void enableButtons(boolean enableState);

	public abstract void setIndeterminate(boolean indeterminate);

	public abstract void setPathname(String string);

	public abstract void showFileProgress(boolean b);

	public abstract void setModel(BackupStatusDisplayModel model);

	public abstract void updateProgressBar();

	public abstract void showView(boolean show);

	public abstract void setCurrentFileOfInfoStr(String string);

	public abstract void setActionStr(String string);

	public abstract void setCurrentPathNameStr(String string);

	public abstract void setCurFileNum(int curFileNum);

	public abstract void setTotalFiles(int totalfiles);

	public abstract void setFileProgressStr(String fileProgressStr);

	public abstract void setFileLabelStr(String string);

	public abstract void setFileProgressLabelStr(String string);

}
