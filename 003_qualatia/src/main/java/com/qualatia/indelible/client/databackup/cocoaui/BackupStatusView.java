/*
 * Drives the Cocoa backup progress window: the controller made in the constructor pushes counts,
 * labels and status strings through the setters, and most of them go straight to the native view.
 * Overall progress is the exception: setCurFileNum and setTotalFiles only store numbers, and the
 * bar moves when updateProgressBar turns them into a fraction. awakeFromNib sets both bars to a 0
 * to 1 range and registers this view with the Cocoa factory. A single press handler toggles
 * between pause and run, and the pauseDisplayed flag recorded by showPauseButton and showRunButton
 * decides which controller action a press becomes.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.qualatia.indelible.client.databackup.BackupStatusDisplayController;
import com.qualatia.indelible.client.databackup.BackupStatusDisplayModel;
import com.qualatia.indelible.client.databackup.BackupStatusViewIF;
import com.qualatia.indelible.client.databackup.MVCFactory;
import com.qualatia.indelible.client.databackup.cocoaui.nativeifs.BackupStatusNativeView;

public class BackupStatusView implements BackupStatusViewIF
{
    private BackupStatusNativeView	nativeView;
    
    private int		curFileNum;
    private int		totalFiles;
    private String	curDirectoryName;
    private String	curFileName;
    private int		curFileLen = 0;
    private int		curFileMBCopied = 0;
    private long	filesScanned = 0;
    private long	filesSelected = 0;
    private StringBuffer	dispStringBuf = new StringBuffer();
    private int		executorStatus;
    /**
     * Set only by showPauseButton and showRunButton; it is false until one of them runs, so a
     * press before then is treated as run.
     */
    private boolean	pauseDisplayed;
    private int		maxDisplayPathnameLength;
    private boolean	indeterminate = false;
    private boolean	fileProgressDisplayed = true;
    
    
    private BackupStatusDisplayController controller;
    private BackupStatusDisplayModel model;
    
    
    public BackupStatusView(BackupStatusNativeView nativeView)
    {
        this.nativeView = nativeView;
        controller = new BackupStatusDisplayController(this);
    }
    
    public void awakeFromNib()
    {
        // The 0 to 1 range matches the fraction computed in updateProgressBar.
        nativeView.setProgressBarMaxValue(1.0);
        nativeView.setProgressBarMinValue(0.0);
        CocoaMVCFactory	uiFactory = (CocoaMVCFactory)MVCFactory.getMVCFactory();
        uiFactory.registerBackupStatusView(this);
        maxDisplayPathnameLength = nativeView.getMaxDisplayPathnameLength();
        nativeView.setBurnProgressIndeterminate(false);
        // The disc burning bar uses the same 0 to 1 range, so setDiscBurningProgress expects a
        // fraction rather than a percentage.
        nativeView.setDiscBurningProgressBarMaxValue(1.0);
        nativeView.setDiscBurningProgressBarMinValue(0.0);
    }
    
    public void stopButtonPressed()
    {
        controller.stopButtonPressed();
    }
    
    public void pauseRunButtonPressed()
    {
        if (pauseDisplayed)
        {
            controller.pauseButtonPressed();
        }
        else
        {

            controller.runButtonPressed();
        }
    }

    public void showPauseButton()
    {
        // The button title changes along with which button is visible.
        nativeView.setPauseButtonTitle(Messages.getString("BackupStatusView.Pause")); //$NON-NLS-1$
        nativeView.showPauseButton(true);
        nativeView.showRunButton(false);
        pauseDisplayed = true;
    }

    public void showRunButton()
    {
        nativeView.showPauseButton(false);
        nativeView.showRunButton(true);
        nativeView.setPauseButtonTitle(Messages.getString("BackupStatusView.Run")); //$NON-NLS-1$
        pauseDisplayed = false;
    }
    
    public void enableButtons(boolean enable)
    {
    }
    
    public void enablePauseButton(boolean enable)
    {
        nativeView.enablePauseButton(enable);
    }
    
    /**
     * The stored flag also decides what updateProgressBar does, so the field and the native bar
     * must stay in step.
     */
    public void setIndeterminate(boolean newVal)
    {
        indeterminate = newVal;
        nativeView.setProgressBarIndeterminate(newVal);
    }
    
    void showPathname()
    {
        String pathname = dispStringBuf.toString();
        nativeView.setCurrentPathName(pathname);
    }
    
    public void setPathname(String newPathname)
{
        nativeView.setCurrentPathName(newPathname);
    }
    
    public void showFileProgress(boolean show)
    {
    	nativeView.showFileProgress(show);
    }
    
    public void showDiscBurningProgress(boolean show)
    {
    	nativeView.showDiscBurningProgress(show);
    }
    
    public void setModel(BackupStatusDisplayModel newModel)
    {
      model = newModel;
      controller.setModel(model);
    }
    
    public void updateProgressBar()
    {
        if(indeterminate)
        {
            nativeView.animateProgressBar();
        }
        else
        {
            // Casting both counts to double keeps the fraction exact: file 30 of 120 gives 0.25,
            // where int division would give 0.
            double progress = ((double)curFileNum) / ((double)totalFiles);
		
            nativeView.setProgressBarValue(progress);
        }
    }
    
    public void setDiscBurningProgress(double progress)
    {
    	nativeView.setDiscBurningProgressBarValue(progress);
    }

    public void setCurrentFileOfInfoStr(String newString)
    {
        nativeView.setCurrentFileOfInfoStr(newString);
    }

    public void setActionStr(String newString)
    {
        nativeView.setActionStr(newString);
    }

    /**
     * Only stored; the bar reflects it after the next updateProgressBar call.
     */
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
        nativeView.setFileProgressStr(newFileProgress);
    }

    public void setFileLabelStr(String newString)
    {
        nativeView.setFileLabelStr(newString);
    }

    public void setFileProgressLabelStr(String newString)
    {
        nativeView.setFileProgressLabelStr(newString);
    }

    public void setDiscBurningProgressLabelStr(String label)
    {
        nativeView.setDiscBurningProgressLabelStr(label);
    }

    public void setBurnProgressIndeterminate(boolean b)
    {
    	nativeView.setBurnProgressIndeterminate(b);
    }
    
    public boolean shouldStopDialog()
    {
		// No is passed as the first button and Yes as the second, and only a return of 0 means the
		// user confirmed the stop; any other code returns false.
		int retVal = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("BackupStatusView.ReallyStopBackupTitle"),  //$NON-NLS-1$
				Messages.getString("BackupStatusView.ReallyStopBackupMsg"), Messages.getString("BackupStatusView.No"), Messages.getString("BackupStatusView.Yes"), //$NON-NLS-1$ //$NON-NLS-2$
				null, nativeView);
		if (retVal == 0)
			return true;
		return false;
    }
    
}
