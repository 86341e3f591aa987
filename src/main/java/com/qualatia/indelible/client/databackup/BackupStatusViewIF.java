/*
 * Declares what a backup status dialog offers to the code driving it: toggling the pause and run
 * buttons, enabling controls, and taking file, path and disc-burning progress values and label
 * text. setModel attaches a BackupStatusDisplayModel to the view.
 */
package com.qualatia.indelible.client.databackup;

/*
 * View interface for the dialog that displays the status of a backup process
 * 
 */

public interface BackupStatusViewIF
{
    public void showPauseButton();
    
    public void showRunButton();
    
    public void enableButtons(boolean bEnable);
    
    public void enablePauseButton(boolean bEnable);
    
    public void setIndeterminate(boolean bIndeterminate);
    
    public void setPathname(String strPathname);
    
    public void showFileProgress(boolean bShow);
    
    public void setModel(BackupStatusDisplayModel newModel);
    
    public void updateProgressBar();
    
    public void showDiscBurningProgress(boolean show);
    
    /**
     * Takes a double, the same type that BackupStatusDisplayModel.getBurnProgress returns.
     */
    public void setDiscBurningProgress(double progress);
    
    public void setDiscBurningProgressLabelStr(String text);
    
    public void setCurrentFileOfInfoStr(String text);

    public void setActionStr(String text);
    
    public void setCurrentPathNameStr(String string);
    
    public void setCurFileNum(int num);
    
    public void setTotalFiles(int total);
    
    public void setFileProgressStr(String text);
    
    public void setFileLabelStr(String text);
    
    public void setFileProgressLabelStr(String text);
    
    public void setBurnProgressIndeterminate(boolean bIndeterminate);
    
    /**
     * The only query here; every other method pushes state into the view.
     */
    public boolean shouldStopDialog();
}
