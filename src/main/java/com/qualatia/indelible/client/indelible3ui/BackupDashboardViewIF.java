/*
 * The display side of the backup dashboard: the setters take the values BackupDashboardModel
 * computes (times, counts, speeds, time remaining, the file being copied), the show methods hide
 * or reveal sections, and the graph, slider and zoom methods let whoever drives it read and set
 * the performance graph's position.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.indelible3ui.BackupPerformanceGraphViewIF.GraphType;
import com.qualatia.util.FilePath;

import java.util.Date;

public interface BackupDashboardViewIF
{
	public void setModel(BackupDashboardModel model);

	public void setStartTime(Date startTime);
	public void setLastTime(Date lastTime);
	public void setElapsedTime(long elapsedTimeMS);
	public void setFilesScanned(long filesScanned);
	public void setFilesSelected(long filesSelected);
	public void setScanSpeed(double scanSpeed);
	public void setLatestScanSpeed(double scanSpeed);
	public void setBytesSelected(long bytesSelected);
	/**
	 * The model's copied fraction is 0 while nothing is selected, so this gets 0 then rather than
	 * a division by zero.
	 */
	public void setBytesCopied(long bytesCopied, double percentageCopied);
	public void setBytesRemaining(long bytesRemaining);
	public void setDataCopySpeed(double copySpeed);
	public void setLatestDataCopySpeed(double copySpeed);
	public void setFilesCopied(long filesCopied, double percentageCopied);
	public void setFilesRemaining(long filesRemaining);
	public void setFileCopySpeed(double copySpeed);
	public void setLatestFileCopySpeed(double copySpeed);
	/**
	 * The model reports -1 ms while no estimate can be made; showTimeRemaining is the way to hide
	 * the field in that case.
	 */
	public void setTimeRemaining(long timeRemainingMS);
	public void showTimeRemaining(boolean show);
	/**
	 * The model's estimated completion is null in that same case.
	 */
	public void setEstimatedCompletion(Date estimatedCompletion);
	public void showEstimatedCompletion(boolean show);

	public void showFileQueueDisplay(boolean show);
	public void setFileCopying(boolean isCopying);
	public void setCurrentFilePath(FilePath currentFilePath);
	public void showCopyProgressBar(boolean show);
	public void setCopyProgressBarMax(int max);
	public void setCopyProgressBarValue(int value);
	public void stepAnimation();

	public void showPerformanceGraph(boolean show);
	public void showGraph(GraphType graphToShow);
	public GraphType getVisibleGraph();
	public boolean cycleButtonSelected();
	public void setCycleButtonSelection(boolean selected);
	/**
	 * In the graphs' sub-steps.
	 */
	public int getMaxSteps();
	public void showGraphSlider(boolean show);
	/**
	 * Slider values count in the graphs' sub-steps, as getMaxSteps does.
	 */
	public int getSliderValue();
	public void setSliderValue(int value);
	public void setSliderMaxValue(int maxValue);
	public boolean sliderAtMax();
	public void setGraphSliderValue(int sliderValue);
	public void showZoomSlider(boolean show);
	public int getZoomValue();
	public void setMaxZoom(int maxZoom);
	public void setGraphZoom(int zoomValue);
}
