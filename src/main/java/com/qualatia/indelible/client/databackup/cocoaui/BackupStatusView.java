/*
 * Shows backup progress in a Cocoa box and passes the stop and pause/run buttons to a
 * BackupStatusDisplayController that it creates with itself. The controller drives the display
 * through the setters: labels, the pathname, file counts, and a separate disc-burning bar shown on
 * its own tab. awakeFromNib sets both bars to the range 0 to 1, hides the run button, and
 * registers the view with the Cocoa factory. One pause button serves both actions: its title and
 * the pauseDisplayed flag decide which controller call a click makes.
 */
package com.qualatia.indelible.client.databackup.cocoaui;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSBox;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTabView;
import com.apple.cocoa.application.NSTextField;
import com.qualatia.indelible.client.databackup.BackupStatusDisplayController;
import com.qualatia.indelible.client.databackup.BackupStatusDisplayModel;
import com.qualatia.indelible.client.databackup.BackupStatusViewIF;
import com.qualatia.indelible.client.databackup.MVCFactory;

/**
 * Cocoa implementation of the BackupStatusViewIF for the Indelible Client UI
 * 
 */

public class BackupStatusView implements BackupStatusViewIF

{

    /**
     * Outlets filled in from the nib; most setters use them without null checks, so those setters
     * must not be called before awakeFromNib.
     */
    public NSBox box;

    public NSTextField fileLabel;

    public NSTextField currentFileOfInfo;

    public NSTextField currentPathName;

    public NSTextField actionLabel;

    public NSTextField fileProgress;

    public NSTextField fileProgressLabel;

    public NSProgressIndicator progressBar;

    public NSButton stopButton;

    public NSButton pauseRunButton;

    public NSButton pauseButton;
	
	public NSButton runButton;
    
    public NSTabView lowerStatusTabView;
    
    public NSProgressIndicator discBurningProgressBar;
    
    public NSTextField discBurningProgressLabel;

    /**
     * Set one at a time by the controller and combined only when updateProgressBar runs.
     */
    private int curFileNum, totalFiles;

    private String curDirectoryName, curFileName;

    private int curFileLen = 0, curFileMBCopied = 0;

    private long filesScanned = 0, filesSelected = 0;

    private StringBuffer dispStringBuf =new StringBuffer();

    private int executorStatus;

    /**
     * True while the button reads Pause; it starts true to match the first state shown.
     */
    private boolean pauseDisplayed = true;

    private int maxDisplayPathnameLength;

    /**
     * Mirrors the bar's indeterminate setting, so updateProgressBar knows whether to animate it or
     * set a fraction.
     */
    private boolean indeterminate = false;

    /**
     * Starts true because the two fields begin inside the box; it keeps showFileProgress from
     * adding them twice.
     */
    private boolean fileProgressDisplayed = true;

    private BackupStatusDisplayController controller;

    private BackupStatusDisplayModel model;
	
	private ViewHider pauseButtonHider, runButtonHider;

    private TexturedButtonCompatibility stopCompat, pauseCompat;

    public BackupStatusView()
    {
        super();
        controller = new BackupStatusDisplayController(this);
    }

    public void awakeFromNib()
    {

        // The range 0 to 1 matches the file-count fraction computed in updateProgressBar.
        progressBar.setMaxValue(1);
        progressBar.setMinValue(0);
		pauseButtonHider = new ViewHider(pauseButton);
		runButtonHider = new ViewHider(runButton);
		// The run button stays hidden; the pause button switches its title instead.
		runButtonHider.setHidden(true);
        CocoaMVCFactory uiFactory =(CocoaMVCFactory)MVCFactory.getMVCFactory();
        uiFactory.registerBackupStatusView(this);

        // Remember the initial length of the pathname field's text

        maxDisplayPathnameLength = currentPathName.stringValue().length();
        discBurningProgressBar.setIndeterminate(false);
        discBurningProgressBar.setMaxValue(1.0);
        discBurningProgressBar.setMinValue(0.0);
        stopCompat = new TexturedButtonCompatibility(stopButton);
        pauseCompat = new TexturedButtonCompatibility(pauseButton);

    }

    public void stopButtonPressed(Object sender)
    {
        controller.stopButtonPressed();
    }

    public void pauseRunButtonPressed(Object sender)
    {
        // The flag, not the title text, decides whether the click means pause or run.
        if (pauseDisplayed)
            controller.pauseButtonPressed();
        else
            controller.runButtonPressed();
    }

    public void showPauseButton()
    {
		// Only the title changes, on pauseButton; runButton itself stays hidden.
		pauseButton.setTitle(Messages.getString("BackupStatusView.Pause"));
        pauseDisplayed = true;
    }

    public void showRunButton()
    {
		pauseButton.setTitle(Messages.getString("BackupStatusView.Run"));
        pauseDisplayed = false;
    }

    public void enableButtons(boolean enable)
    {
    }

	public void enablePauseButton(boolean enable)
	{
		pauseButton.setEnabled(enable);
	}
	
    public void setIndeterminate(boolean newVal)
    {
        indeterminate = newVal;
        progressBar.setIndeterminate(newVal);
    }

    public void updateProgressBar()
    {
        if (indeterminate)
			{
            progressBar.animate(this);	
			}
        else
            {
				// Counts are cast to double before dividing, so 25 of 100 files gives 0.25 rather
				// than integer 0.
				double progress = (double)curFileNum / (double)totalFiles;
				progressBar.setDoubleValue(progress);
            }
    }

    void showPathname()
    {
        // Display the whole pathname

        String pathname = dispStringBuf.toString();
        // Shows whatever dispStringBuf holds when this is called.
        currentPathName.setStringValue(pathname);
    }
    
    public void setPathname(String newPathname)
    {
        currentPathName.setStringValue(newPathname);
    }

    public void showFileProgress(boolean show)
    {
        // Adding is guarded by the flag, so the views are not inserted twice; removal runs each
        // time it is asked for.
        if (show)
        {
            if (! fileProgressDisplayed)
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
    
    public void showDiscBurningProgress(boolean show)
    {
    	// The identifiers "discBurn" and "fileCopy" must match the identifiers of the tab view's
    	// items, or the tab does not change.
    	if (show)
    		lowerStatusTabView.selectTabViewItemWithIdentifier("discBurn");
    	else
    		lowerStatusTabView.selectTabViewItemWithIdentifier("fileCopy");
    }

    public void setModel(BackupStatusDisplayModel newModel)
    {
        model = newModel;
        controller.setModel(model);
    }

    public void setDiscBurningProgress(double progress)
    {
        discBurningProgressBar.setDoubleValue(progress);
    }

    public void setCurrentFileOfInfoStr(String newString)
    {
        // Unlike the nearby setters, these three check their outlet for null first.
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
    
    public void setDiscBurningProgressLabelStr(String label)
    {
    	discBurningProgressLabel.setStringValue(label);
    }
    
    public void setBurnProgressIndeterminate(boolean b)
    {
    	discBurningProgressBar.setIndeterminate(b);
    }

    public boolean shouldStopDialog()
    {
        // The sheet runs on the box's window with No as the default button and Yes as the
        // alternate, so only the alternate return means stop.
        int retVal = ((CocoaMVCFactory)MVCFactory.getMVCFactory()).runAlertSheet(Messages.getString("BackupStatusView.ReallyStopBackupTitle"), Messages.getString("BackupStatusView.ReallyStopBackupMsg"), Messages.getString("BackupStatusView.No"), Messages.getString("BackupStatusView.Yes"), null, box.window());
        if (retVal == NSAlertPanel.AlertAlternateReturn)
            return true;
        return false;
    }
    
}
