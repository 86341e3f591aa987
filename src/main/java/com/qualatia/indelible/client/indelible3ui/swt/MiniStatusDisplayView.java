/*
 * Shows one of three stacked panels at a time (initializing, idle or running) and routes status
 * updates and button presses between those panels and a controller. The constructor builds the
 * controller with this view and then creates all three panels. setDisplayMode switches the visible
 * panel. Most setters forward text and progress values straight to the running panel. The running
 * panel reports its button presses back to this view, which hands them to the controller. A
 * show-set press goes to an optional MainViewIF target.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.MainViewIF;
import com.qualatia.indelible.client.indelible3ui.MiniStatusDisplayController;
import com.qualatia.indelible.client.indelible3ui.MiniStatusDisplayModel;
import com.qualatia.indelible.client.indelible3ui.MiniStatusDisplayViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

public class MiniStatusDisplayView extends Composite implements MiniStatusDisplayViewIF
{
	private MiniStatusDisplayController	controller;
	private StackLayout stackLayout;
	private MiniStatusDisplayInitializingView initializingView;
	private MiniStatusDisplayIdleView idleView;
	private MiniStatusDisplayRunningView runningView;
	private MainViewIF showSetTarget;
	
	public MiniStatusDisplayView(Composite parent, int style)
	{
		// The extra flags stop the composite from painting its own background so it is transparent
		// over its parent.
		super(parent, style | SWT.NO_BACKGROUND | SWT.TRANSPARENT);
		
		// INHERIT_FORCE makes every child panel inherit this composite's background, so the panels
		// show through as well.
		setBackgroundMode(SWT.INHERIT_FORCE);
		// The controller receives this view so it can drive the setters below, and setModel later
		// passes the model on to it.
		controller = new MiniStatusDisplayController(this);
		stackLayout = new StackLayout();
		setLayout(stackLayout);

		initializingView = new MiniStatusDisplayInitializingView(this, SWT.TRANSPARENT | SWT.NO_FOCUS);
		// Only topControl is visible in a StackLayout, so the initializing panel is what shows
		// until the first setDisplayMode call. The idle and running panels are created after it
		// but stay hidden.
		stackLayout.topControl = initializingView;
		idleView = new MiniStatusDisplayIdleView(this, SWT.NO_FOCUS);
		runningView = new MiniStatusDisplayRunningView(this, SWT.NO_FOCUS);
		// The running panel's pause, stop, suspend and run buttons call back into this view, which
		// delegates them to the controller further down.
		runningView.setButtonPressTarget(this);
	}

	protected void checkSubclass() 
	{
		// Allow subclassing
	}
	@Override
	public void setModel(MiniStatusDisplayModel model)
	{
		controller.setModel(model);
	}
	
	@Override
	public void setDisplayMode(MiniStatusDisplayModel.MiniStatusDisplayMode mode)
	{
		// A mode that none of these cases covers leaves the current panel on top.
		switch(mode)
		{
		case kInitializing:
			showPanel(initializingView);
			break;
		case kIdle:
			showPanel(idleView);
			break;
		case kOperationInProgress:
			showPanel(runningView);
			break;
		}
	}

	private void showPanel(Composite panelToShow)
	{
		// Setting topControl alone does not redraw, so layout() is needed after a change. The
		// guard skips that relayout when the same mode is set again.
		if (stackLayout.topControl != panelToShow)
		{
			stackLayout.topControl = panelToShow;
			layout();
		}
	}
	
	@Override
	public void setInitializingMessage(String initializingMessage)
	{
		// The message goes to the initializing panel even when another panel is on top, so it is
		// ready if that panel is shown later.
		initializingView.setInitializingStatusText(initializingMessage);
	}

	@Override
	public void showProgressBar(boolean show)
	{
	}

	@Override
	public void setPathname1(String pathname1)
	{
		runningView.setPathname1(pathname1);
	}

	@Override
	public void setPathname2(String pathname2)
	{
		runningView.setPathname2(pathname2);
	}

	@Override
	public void setMiniProgressBarIndeterminate(boolean indeterminate)
	{
	}

	@Override
	public void setMiniProgressBarMaxValue(double maxValue)
	{
		// The double is narrowed to int. A value of 99.7 becomes 99, and anything above
		// Integer.MAX_VALUE saturates to it.
		runningView.setMiniProgressBarMaxValue((int)maxValue);
	}

	@Override
	public void setMiniProgressbarValue(double value)
	{
		// Same narrowing as the maximum: 42.9 is shown as 42, so the bar moves in whole steps
		// only.
		runningView.setMiniProgressbarValue((int)value);
	}

	@Override
	public void idleScrollTo(String scrollToString)
	{
		idleView.scrollTo(scrollToString);
	}

	@Override
	public void showFileProgress1(boolean show)
	{
		runningView.showFileProgress1(show);
	}

	@Override
	public void showFileProgress2(boolean show)
	{
		runningView.showFileProgress2(show);
	}

	@Override
	public void setActionProgressLabel1(String actionProgressLabel1)
	{
		runningView.setActionProgressLabel1(actionProgressLabel1);
	}

	@Override
	public void setActionProgressLabel2(String actionProgressLabel2)
	{
		runningView.setActionProgressLabel2(actionProgressLabel2);
	}

	@Override
	public void setFileProgress1(String fileProgress)
	{
		runningView.setFileProgressStr1(fileProgress);
	}

	@Override
	public void setFileProgress2(String fileProgress)
	{
		runningView.setFileProgressStr2(fileProgress);
	}

	@Override
	public void setCurrentFileOfInfo1(String currentFileOfInfo)
	{
		runningView.setCurrentFileOfInfo1(currentFileOfInfo);
	}

	@Override
	public void setCurrentFileOfInfo2(String currentFileOfInfo)
	{
		runningView.setCurrentFileOfInfo2(currentFileOfInfo);
	}

	@Override
	public void updateProgressBar()
	{
	}

	@Override
	public void setIndeterminate(boolean indeterminate)
	{
		// The general indeterminate flag maps to the running panel's indeterminate progress bar.
		runningView.showIndeterminateProgressBar(indeterminate);
	}

	@Override
	public void setCurFileNum1(int curFileNum)
	{
	}

	@Override
	public void setTotalFiles1(int totalNumberOfFiles)
	{
	}

	@Override
	public void setActionString1(String actionString)
	{
		runningView.setActionString1(actionString);
	}

	@Override
	public void setActionString2(String actionString)
	{
		runningView.setActionString2(actionString);
	}

	@Override
	public void setScanningAndBackingUp(boolean scanningAndBackingUp)
	{
		runningView.setScanningAndBackingUp(scanningAndBackingUp);
	}

	@Override
	public void setExecutingSetName(String setName)
	{
		runningView.setExecutingSetName(setName);
	}

	@Override
	public void setActionLabel1(String actionLabel1)
	{
		runningView.setActionLabel1(actionLabel1);
	}

	@Override
	public void setActionLabel2(String actionLabel2)
	{
		runningView.setActionLabel2(actionLabel2);
	}

	@Override
	public void showPauseButton()
	{
		runningView.showPauseButton();
	}

	@Override
	public void enableButtons(boolean enable)
	{
	}

	@Override
	public void showDiscBurningProgress(boolean show)
	{
		runningView.showDiscBurningProgress(show);
	}

	@Override
	public void enablePauseButton(boolean show)
	{
		runningView.enablePauseButton(show);
	}

	@Override
	public void showRunButton()
	{
		runningView.showRunButton();
	}

	@Override
	public void pauseButtonPressed()
	{
		// Button handlers carry no state here; each one delegates to the matching controller
		// method.
		controller.pauseButtonPressed();
	}

	@Override
	public void stopButtonPressed()
	{
		controller.stopButtonPressed();
		
	}

	@Override
	public void suspendButtonPressed()
	{
		controller.suspendButtonPressed();	
	}

	@Override
	public void runButtonPressed()
	{
		controller.runButtonPressed();
	}

	@Override
	public void setShowSetTarget(MainViewIF showSetTarget)
	{
		this.showSetTarget = showSetTarget;
	}

	@Override
	public void showSetButtonPressed()
	{
		// When no target has been given through setShowSetTarget, the press is ignored.
		if (showSetTarget != null)
			showSetTarget.showSetPressed();
	}

	@Override
	public void setDiscBurningProgressLabelStr(String progressString)
	{
		runningView.setDiscBurningProgressLabelStr(progressString);
	}

	@Override
	public void setBurnProgressIndeterminate(boolean indeterminate)
	{
		runningView.setBurnProgressIndeterminate(indeterminate);
	}

	@Override
	public void setDiscBurningProgress(double burnProgress)
	{
		// Unlike the mini progress bar values, burn progress is passed on as a double without
		// narrowing.
		runningView.setDiscBurningProgress(burnProgress);
	}

	@Override
	public void setBackupProgressLabelText(String backupProgressText)
	{
		runningView.setBackupProgressLabelText(backupProgressText);
	}

}
