/*
 * Shows backup progress in a Cocoa box: a current-path line, an action label, an optional per-file
 * progress pair, a progress bar and stop and pause/run buttons. Once the nib has loaded, the view
 * registers itself with the Cocoa factory, which passes it the status model. User actions go to a
 * BackupStatusDisplayController built with this view. The controller then drives the display
 * through the setters and show methods. Counters set through setCurFileNum and setTotalFiles only
 * take effect on screen when updateProgressBar is called.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.qualatia.indelible.client.databackup.BackupStatusDisplayController;
import com.qualatia.indelible.client.databackup.BackupStatusDisplayModel;
import com.qualatia.indelible.client.databackup.BackupStatusViewIF;
import com.qualatia.indelible.client.databackup.MVCFactory;

public class BackupStatusView implements BackupStatusViewIF
{
	public NSBox box;
	public NSTextField fileLabel;
	public NSTextField currentFileOfInfo;
	public NSTextField currentPathName;
	public NSTextField actionLabel;
	public NSTextField fileProgress;
	public NSTextField fileProgressLabel;
	public NSProgressIndicator progressBar;
	public NSButton stopButton;
	public NSButton pauseButton;
	public NSButton runButton;
	
	/**
	 * Raw counters for the progress bar. Setting them does not redraw anything; updateProgressBar
	 * reads them.
	 */
	int							curFileNum, totalFiles;
	String						curDirectoryName, curFileName;
	int							curFileLen = 0, curFileMBCopied = 0;
	long						filesScanned = 0, filesSelected = 0;
	StringBuffer				dispStringBuf = new StringBuffer();
	int							executorStatus;
	/**
	 * Records which of the two buttons sharing one slot is on screen, pause or run, so
	 * pauseRunButtonPressed knows which controller action to send.
	 */
	boolean						pauseDisplayed;
	/**
	 * Taken from the length of the path field's text in the nib, so the nib's placeholder text
	 * sets how many characters of a path fit.
	 */
	int							maxDisplayPathnameLength;
	boolean						indeterminate = false;	// TODO - is this fully implemented
	boolean						fileProgressDisplayed = true;
	/**
	 * Made at construction with this view, and gets its model later through setModel.
	 */
	BackupStatusDisplayController controller = new BackupStatusDisplayController(this);
	/**
	 * Fixes the bar's range at 0 to 1, which matches the fraction updateProgressBar computes. It
	 * then registers with the factory, which hands over the status model if one is already set.
	 */
	public void awakeFromNib()
	{
		progressBar.setMaxValue(1.0);
		progressBar.setMinValue(0.0);
		CocoaMVCFactory uiFactory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
		uiFactory.registerBackupStatusView(this);
		maxDisplayPathnameLength = currentPathName.stringValue().length();
	}

	BackupStatusDisplayModel model;
	public void stopButtonPressed(Object sender)
	{
		controller.stopButton_actionPerformed();
	}
	public void pauseRunButtonPressed(Object sender)
	{
		// The pause and run buttons call this same action, and the flag decides which controller
		// action it becomes.
		if (pauseDisplayed)
			controller.pauseButton_actionPerformed();
		else
			controller.runButton_actionPerformed();

	}
	
	/**
	 * One button is swapped for the other in the box, and the flag is kept in step.
	 */
	public void showPauseButton()
	{
		runButton.removeFromSuperview();
		box.addSubview(pauseButton);
		pauseDisplayed = true;
	}
	
	public void showRunButton()
	{
		pauseButton.removeFromSuperview();
		box.addSubview(runButton);
		pauseDisplayed = false;
	}
	
	public void enableButtons(boolean enable)
	{
		//TODO - disable the buttons
	}
	
	public void setIndeterminate(boolean newVal)
	{
		indeterminate = newVal;
		progressBar.setIndeterminate(newVal);
	}
	/**
	 * Keeps the end of the path and puts "..." in front. With a limit of 10, "/Users/a/b/file.txt"
	 * (19 characters) keeps its last 7 and shows "...ile.txt". This needs the limit to be at least
	 * 3.
	 */
	void showPathname()
	{
		String pathname = dispStringBuf.toString();
		if (pathname.length() > maxDisplayPathnameLength)
			pathname = "..." + pathname.substring(pathname.length() - (maxDisplayPathnameLength -3));
		currentPathName.setStringValue(pathname);
	}
	
	/**
	 * Shortens the path the same way as showPathname, but works on the given string instead of
	 * dispStringBuf.
	 */
	public void setPathname(String newPathname)
	{
		if (newPathname.length() > maxDisplayPathnameLength)
			newPathname = "..." + newPathname.substring(newPathname.length() - (maxDisplayPathnameLength -3));
		currentPathName.setStringValue(newPathname);
	}
	
	public void showFileProgress(boolean show)
	{
		if (show)
		{
			// Adding is guarded by the flag so the views are not added to the box twice. Removing
			// is not guarded.
			if (!fileProgressDisplayed)
			{
				box.addSubview(fileProgress);
				box.addSubview(fileProgressLabel);
				fileProgressDisplayed = true;
			}
		}
		else
		{
			fileProgress.removeFromSuperview();
			fileProgressLabel.removeFromSuperview();
			fileProgressDisplayed = false;
		}
	}
	public void setModel(BackupStatusDisplayModel newModel)
	{
		model = newModel;
		controller.setModel(model);
	}

	public void updateProgressBar()
	{
		// In indeterminate mode the bar only animates and the file counters are ignored. Otherwise
		// it shows the fraction done: file 3 of 12 gives 0.25.
		if (indeterminate)
			progressBar.animate(this);
		else
		{
			double progress = ((double)curFileNum)/((double)totalFiles);
			progressBar.setDoubleValue(progress);
		}
	}
	
	public void showView(boolean show)
	{
		// Showing clears both text fields and puts the pause button, not the run button, in the
		// shared slot. Hiding removes every control, including both buttons and the file progress
		// pair.
		if (show)
		{
			curFileLen = 0;
			currentPathName.setStringValue("");
			currentFileOfInfo.setStringValue("");
			box.addSubview(currentFileOfInfo);
			box.addSubview(currentPathName);
			box.addSubview(actionLabel);
			box.addSubview(progressBar);
			box.addSubview(stopButton);
			box.addSubview(pauseButton);
			pauseDisplayed = true;
		}
		else
		{
			currentFileOfInfo.removeFromSuperview();
			currentPathName.removeFromSuperview();
			actionLabel.removeFromSuperview();
			showFileProgress(false);
			progressBar.removeFromSuperview();
			stopButton.removeFromSuperview();
			stopButton.removeFromSuperview();
			pauseButton.removeFromSuperview();
			runButton.removeFromSuperview();
		}
	}
	
	public void setCurrentFileOfInfoStr(String newString)
	{
		// Skipped when the outlet is not connected.
		if (currentFileOfInfo != null)
			currentFileOfInfo.setStringValue(newString);
	}


	public void setActionStr(String newString)
	{
		if (actionLabel != null)
			actionLabel.setStringValue(newString);
	}
	
	public void setCurrentPathNameStr(String newString)
	{
		if (currentPathName != null)
			currentPathName.setStringValue(newString);
	}

	public void setCurFileNum(int newCurFileNum)
	{
		curFileNum = newCurFileNum;
	}
	
	public void setTotalFiles(int newTotalFiles)
	{
		totalFiles = newTotalFiles;
	}
	
	public void setFileProgressStr(String newFileProgress)
	{
		fileProgress.setStringValue(newFileProgress);
	}
	
	public void setFileLabelStr(String newString)
	{
		fileLabel.setStringValue(newString);
	}
	
	public void setFileProgressLabelStr(String newString)
	{
		fileProgressLabel.setStringValue(newString);
	}
}
