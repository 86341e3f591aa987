/*
 * Keeps a backup dashboard view in step with its model. setModel registers listeners for the
 * model's value changes and for its performance graph's changes, then pushes both once so the view
 * starts current. valuesChanged copies counts, speeds and the current file into the view, while
 * performanceValuesChanged and updateSlider size the graph slider. The public methods answer view
 * events, and a daemon timer drives graph cycling by handing each step to the UI thread. setModel
 * must come before the value handlers, which read the model without a null check.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.indelible3ui.BackupPerformanceGraphViewIF.GraphType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the running backup's progress on the performance tab.  The graphs follow the newest
 * sample until the user moves the slider away from its end; Cycle shows each graph in turn.
 */
public class BackupDashboardController
{
	public static final long kCycleIntervalMS = 5000;
	public static final int kMaxZoom = 5;
	/**
	 * Files larger than this get a progress bar instead of the copy animation.
	 */
	public static final long kProgressBarFileLength = 1000000;
	/**
	 * Cycling steps through the graphs in this order and wraps from kCombined back to kMBPS.
	 */
	private static final GraphType [] kCycleOrder = {GraphType.kMBPS, GraphType.kFPS, GraphType.kFSPS, GraphType.kCombined};

	private BackupDashboardViewIF view;
	private BackupDashboardModel model;
	/**
	 * Cleared when the user leaves the slider short of its end. It is set again by sliderSelected
	 * at the end, or when the graph model has no samples.
	 */
	private boolean followLatest = true;
	/**
	 * Set only while cycling runs, and tested by graphTypeSelected and showNextGraph.
	 */
	private Timer cycleTimer;

	public BackupDashboardController(BackupDashboardViewIF view)
	{
		this.view = view;
	}

	public void setModel(BackupDashboardModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(BackupDashboardModel.kValuesPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				valuesChanged();
			}
		});
		model.getPerformanceGraphModel().addPropertyChangeListener(BackupPerformanceGraphModel.kPerformanceValuesPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				performanceValuesChanged();
			}
		});
		// The zoom limit reaches the view first, and the two calls then fill the view without
		// waiting for a change event.
		view.setMaxZoom(kMaxZoom);
		valuesChanged();
		performanceValuesChanged();
	}

	void valuesChanged()
	{
		boolean running = model.isRunning();
		view.setStartTime(model.getStartTime());
		view.setLastTime(model.getLastTime());
		view.setElapsedTime(model.getElapsedTime());
		view.setFilesScanned(model.getFilesScanned());
		view.setFilesSelected(model.getFilesSelected());
		view.setScanSpeed(model.getAverageScanSpeed());
		view.setLatestScanSpeed(model.getLatestScanSpeed());
		view.setBytesSelected(model.getBytesSelected());
		view.setBytesCopied(model.getBytesCopied(), model.getBytesCopiedFraction());
		view.setBytesRemaining(model.getBytesRemaining());
		view.setDataCopySpeed(model.getAverageDataCopySpeed());
		view.setLatestDataCopySpeed(model.getLatestDataCopySpeed());
		view.setFilesCopied(model.getFilesCopied(), model.getFilesCopiedFraction());
		view.setFilesRemaining(model.getFilesRemaining());
		view.setFileCopySpeed(model.getAverageFileCopySpeed());
		view.setLatestFileCopySpeed(model.getLatestFileCopySpeed());
		// The estimates mean something only while the operation runs
		view.showTimeRemaining(running);
		view.showEstimatedCompletion(running);
		if (running)
		{
			view.setTimeRemaining(model.getTimeRemaining());
			view.setEstimatedCompletion(model.getEstimatedCompletion());
		}
		view.showFileQueueDisplay(model.getStartTime() != null);
		// The copied files stay in view after the operation
		boolean copying = model.isCopying();
		view.setFileCopying(copying || model.getCurrentQueuePosition() > 1);
		// No path between operations, so the next one looks up its files afresh
		view.setCurrentFilePath(copying ? model.getCurrentFilePath() : null);
		if (copying)
		{
			long fileLength = model.getCurrentFileLength();
			if (fileLength > kProgressBarFileLength)
			{
				view.showCopyProgressBar(true);
				view.setCopyProgressBarMax(1000);
				// Progress is counted in thousandths, with the multiplication done in long before
				// the cast: 500,000 of 2,000,000 bytes copied gives 250.
				view.setCopyProgressBarValue((int)(model.getCurrentFileBytesCopied() * 1000 / fileLength));
			}
			else
			{
				view.showCopyProgressBar(false);
				// Files at or under the limit advance the animation one step per values change
				// instead of showing a fraction.
				view.stepAnimation();
			}
		}
	}

	void performanceValuesChanged()
	{
		int numValues = model.getPerformanceGraphModel().getNumValues();
		if (numValues == 0)
		{
			// With no samples, following is switched back on, so the next run's graphs start at
			// the newest sample.
			followLatest = true;
			view.showPerformanceGraph(false);
		}
		else if (view.getVisibleGraph() == GraphType.kNoInfo)
		{
			// A graph is shown when data arrives and the view shows none; a graph the user already
			// chose is left as it is.
			view.showPerformanceGraph(true);
		}
		view.showZoomSlider(numValues > 0);
		updateSlider();
	}

	/**
	 * The slider runs over the samples that don't fit; while following, the graphs show the newest.
	 */
	private void updateSlider()
	{
		// Step count comes from the view; zero means every sample fits and the slider is hidden.
		int maxSteps = view.getMaxSteps();
		view.setSliderMaxValue(maxSteps);
		view.showGraphSlider(maxSteps > 0);
		if (followLatest)
		{
			view.setSliderValue(maxSteps);
			view.setGraphSliderValue(maxSteps);
		}
		else
		{
			// A slider that is not following keeps its position, clamped to the new maximum: value
			// 40 after maxSteps shrinks to 25 shows step 25.
			view.setGraphSliderValue(Math.min(view.getSliderValue(), maxSteps));
		}
	}

	public void sliderSelected()
	{
		// Reaching the end of the slider resumes following; any other position pins the graphs
		// there.
		followLatest = view.sliderAtMax();
		if (followLatest)
			view.setGraphSliderValue(view.getMaxSteps());
		else
			view.setGraphSliderValue(view.getSliderValue());
	}

	public void zoomSelected()
	{
		view.setGraphZoom(view.getZoomValue());
		// The step count is re-read from the view after the zoom changes.
		updateSlider();
	}

	public void resized()
	{
		// Resizes before setModel are ignored; after that, the slider is recomputed for the new
		// size.
		if (model != null)
			updateSlider();
	}

	/**
	 * A graph chosen by hand ends cycling.
	 */
	public void graphTypeSelected()
	{
		if (cycleTimer != null)
		{
			stopCycling();
			view.setCycleButtonSelection(false);
		}
	}

	public void cycleButtonPressed()
	{
		if (view.cycleButtonSelected())
		{
			// A press while already cycling keeps the existing timer instead of starting a second
			// one.
			if (cycleTimer == null)
			{
				// The daemon thread doesn't keep the JVM alive. The first step comes after
				// kCycleIntervalMS (5000 ms), then one every 5000 ms.
				cycleTimer = new Timer("Dashboard graph cycle", true);
				cycleTimer.schedule(new TimerTask()
				{
					public void run()
					{
						// Ticks arrive on the timer thread, so the graph change is posted to the
						// UI thread.
						MVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable()
						{
							protected void runTrapped()
							{
								showNextGraph();
							}
						});
					}
				}, kCycleIntervalMS, kCycleIntervalMS);
			}
		}
		else
		{
			stopCycling();
		}
	}

	private void stopCycling()
	{
		if (cycleTimer != null)
		{
			// cancel stops future ticks, but a step already posted may still run; showNextGraph
			// returns early once the field is null.
			cycleTimer.cancel();
			cycleTimer = null;
		}
	}

	void showNextGraph()
	{
		if (cycleTimer == null)
			return;
		GraphType visibleGraph = view.getVisibleGraph();
		if (visibleGraph == GraphType.kNoInfo)
			return;
		for (int curGraphNum = 0; curGraphNum < kCycleOrder.length; curGraphNum++)
		{
			if (kCycleOrder[curGraphNum] == visibleGraph)
			{
				// From kCombined at index 3, (3 + 1) % 4 = 0 gives kMBPS.
				view.showGraph(kCycleOrder[(curGraphNum + 1) % kCycleOrder.length]);
				return;
			}
		}
		// A visible graph that is not in the cycle order restarts the cycle at its first graph.
		view.showGraph(kCycleOrder[0]);
	}
}
