/*
 * Operations the controller drives on the mini status display: mode switching, the running
 * display's fields, a progress bar sized in file counts, a disc-burning progress area and the
 * Run/Pause, Stop and Suspend buttons.
 */
package com.qualatia.indelible.client.indelible3ui;

/**
 * The mini status display in the top bar of the main window: connecting, idle, or the operation
 * in progress with its buttons.  Line 1 of the running display shows the action and path, line 2
 * the file counts and progress.
 */
public interface MiniStatusDisplayViewIF
{
	public void setModel(MiniStatusDisplayModel model);
	/**
	 * Called with the model's mode on each display-mode event and once from the controller's
	 * setModel.
	 */
	public void setDisplayMode(MiniStatusDisplayModel.MiniStatusDisplayMode mode);
	public void setInitializingMessage(String initializingMessage);
	/**
	 * Given the localized "Idle" text when the status becomes kIdle.
	 */
	public void idleScrollTo(String scrollToString);
	public void setShowSetTarget(MainViewIF showSetTarget);

	public void setExecutingSetName(String setName);
	public void setActionString1(String actionString);
	public void setActionString2(String actionString);
	public void setPathname1(String pathname1);
	public void setPathname2(String pathname2);
	public void setActionLabel1(String actionLabel1);
	public void setActionLabel2(String actionLabel2);
	public void setCurrentFileOfInfo1(String currentFileOfInfo);
	public void setCurrentFileOfInfo2(String currentFileOfInfo);
	public void setActionProgressLabel1(String actionProgressLabel1);
	public void setActionProgressLabel2(String actionProgressLabel2);
	public void setFileProgress1(String fileProgress);
	public void setFileProgress2(String fileProgress);
	public void showFileProgress1(boolean show);
	public void showFileProgress2(boolean show);
	public void setScanningAndBackingUp(boolean scanningAndBackingUp);
	public void setBackupProgressLabelText(String backupProgressText);

	public void showProgressBar(boolean show);
	public void setIndeterminate(boolean indeterminate);
	public void setMiniProgressBarIndeterminate(boolean indeterminate);
	/**
	 * The controller passes the total file count here and the current file number as the value,
	 * e.g. 120 and 30.
	 */
	public void setMiniProgressBarMaxValue(double maxValue);
	public void setMiniProgressbarValue(double value);
	public void setCurFileNum1(int curFileNum);
	public void setTotalFiles1(int totalNumberOfFiles);
	public void updateProgressBar();

	/**
	 * The controller shows this only for kBurningDisc; showAction and the idle, paused and
	 * not-running cases hide it.
	 */
	public void showDiscBurningProgress(boolean show);
	public void setDiscBurningProgressLabelStr(String progressString);
	public void setBurnProgressIndeterminate(boolean indeterminate);
	public void setDiscBurningProgress(double burnProgress);

	/**
	 * The controller shows Pause in the idle and running states and after a successful resume, and
	 * shows Run in the paused states or after a successful pause.
	 */
	public void showPauseButton();
	public void showRunButton();
	/**
	 * Acts on the whole set of buttons; enablePauseButton acts on Pause alone and is used after
	 * enableButtons(true) while a disc is written.
	 */
	public void enableButtons(boolean enable);
	public void enablePauseButton(boolean enable);

	/**
	 * These button handlers have the same names as the controller's methods.
	 */
	public void runButtonPressed();
	public void pauseButtonPressed();
	public void stopButtonPressed();
	public void suspendButtonPressed();
	public void showSetButtonPressed();
}
