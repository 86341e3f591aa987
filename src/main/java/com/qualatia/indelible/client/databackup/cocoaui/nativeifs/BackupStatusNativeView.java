/*
 * Native half of the backup progress window. The constructor creates the BackupStatusView bound to
 * this object, and stop and pause/run presses are forwarded to it. The native setters drive two
 * progress bars, the main one and the disc-burning one, each with its own range, value and
 * indeterminate mode. They also set the action, path and file labels and the visibility of the
 * pause/run buttons.
 */
package com.qualatia.indelible.client.databackup.cocoaui.nativeifs;

import com.qualatia.indelible.client.databackup.cocoaui.BackupStatusView;

public class BackupStatusNativeView extends CocoaNativeObjectBase
{
	private BackupStatusView javaView;
	
	public BackupStatusNativeView()
	{
		javaView = new BackupStatusView(this);
	}
	
	public void awakeFromNib()
	{
		javaView.awakeFromNib();
	}
	
	public void stopButtonPressed()
	{
		javaView.stopButtonPressed();
	}
	
	public void pauseRunButtonPressed()
	{
		javaView.pauseRunButtonPressed();
	}
	
	/**
	 * Range bounds are set separately from the value, so min and max can be set once and then only
	 * the value updated.
	 */
	public native void setProgressBarMaxValue(double maxValue);
	public native void setProgressBarMinValue(double minValue);
	/**
	 * Native limit on pathname length, available to the view for shortening a path before
	 * setCurrentPathName.
	 */
	public native int getMaxDisplayPathnameLength();
	public native void setDiscBurningProgressBarMaxValue(double maxValue);
	public native void setDiscBurningProgressBarMinValue(double minValue);
	public native void setPauseButtonTitle(String title);
	public native void enablePauseButton(boolean enable);
	public native void setProgressBarIndeterminate(boolean indeterminate);
	public native void setCurrentPathName(String boundedPathname);
	public native void showFileProgress(boolean showFileProgress);
	public native void showDiscBurningProgress(boolean showBurning);
	
	public native void animateProgressBar();
	public native void setProgressBarValue(double progressValue);
	public native void setDiscBurningProgressBarValue(double progressValue);
	public native void setCurrentFileOfInfoStr(String currentFileOfInfoStr);
	public native void setActionStr(String actionStr);
	public native void setCurrentPathNameStr(String curPathNameStr);
	public native void setFileProgressStr(String string);
	public native void setFileLabelStr(String string);
	public native void setFileProgressLabelStr(String string);
	public native void setDiscBurningProgressLabelStr(String string);
	public native void setBurnProgressIndeterminate(boolean indeterminate);
	public native void showPauseButton(boolean show);
	public native void showRunButton(boolean show);
}
