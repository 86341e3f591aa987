/*
 * Connects a backup status model to a status view. setModel subscribes to the model's
 * fieldsChanged, executorStatus and subprocessStart events and immediately shows the model's
 * current status. A status change resets the view's labels, progress mode and buttons for that
 * phase, while fieldsChanged events carry a bit mask naming which model values to copy into the
 * view. The stop, pause and run buttons forward to the model's executor control, so setModel must
 * be called before any button is used. The displayed path is kept in a buffer shared across events
 * so the directory prefix survives file-only updates.
 */
package com.qualatia.indelible.client.databackup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;

public class BackupStatusDisplayController
{
	BackupStatusDisplayModel model;
	BackupStatusViewIF view;
	/**
	 * Holds the last displayed "directory/file" path; a file-only change keeps its directory
	 * prefix.
	 */
	StringBuffer dispStringBuf = new StringBuffer();    
	
	public BackupStatusDisplayController(BackupStatusViewIF inView)
	{
		view = inView;
	}
	
	/**
	 * Remote failures are only printed; the view is not changed.
	 */
	public void stopButton_actionPerformed()
	{
		try {
			model.getExecutorControl().abortCurrentPlan();
		} catch (RemoteException ex) {
		    ex.printStackTrace();
		}
	}

	/**
	 * The button switches to run only after the executor accepted the pause; on failure it stays
	 * as it was.
	 */
	public void pauseButton_actionPerformed()
	{
		try {
			model.getExecutorControl().pauseExecutor();
			view.showRunButton();
		} catch (RemoteException ex) {
		    ex.printStackTrace();
		}
	}

	public void runButton_actionPerformed()
	{
		try {
			model.getExecutorControl().resumeExecutor();
			view.showPauseButton();
		} catch (RemoteException ex) {
		    ex.printStackTrace();
		}
	}
	
	public void setModel(BackupStatusDisplayModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener("fieldsChanged", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				fieldsChanged_propertyChanged(evt);
			}
			
		});
		model.addPropertyChangeListener("executorStatus", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				executorStatus_propertyChanged(evt);
			}			
		});
		model.addPropertyChangeListener("subprocessStart", new PropertyChangeListener()
		{

			public void propertyChange(PropertyChangeEvent evt)
			{
				view.updateProgressBar();
			}
			
		});
		// Brings the view in line with the model's status at hand-over, before any status event
		// arrives.
		setExecutorStatus(model.getExecutorStatus());
	}
	
	void setExecutorStatus(int newStatus)
	{
		// Codes not listed leave the view unchanged. Codes 0, 13 and 99 disable the buttons, 3 and
		// 6 show the run button instead of pause, and only 2, 5 and 11 make the progress bar
		// determinate, the same statuses in which fieldsChanged_propertyChanged copies file
		// counts.
		switch (newStatus)
		{
			// Also zeroes the file counts so the progress bar starts empty.
			case 0:
				view.setCurrentFileOfInfoStr("");
				view.setCurrentPathNameStr("");
				view.setActionStr(Messages.getString("BackupStatusDisplayController.4")); //$NON-NLS-1$
				view.setIndeterminate(true);
				view.setCurFileNum(0);
				view.setTotalFiles(0);
				view.updateProgressBar();
				view.showPauseButton();
				view.enableButtons(false);
				break;
			case 1:
			case 7:
			case 10:
				view.setCurrentFileOfInfoStr("");
				view.setCurrentPathNameStr("");
				view.setFileProgressStr("");
				view.setActionStr(Messages.getString("BackupStatusDisplayController.8")); //$NON-NLS-1$
				view.setFileLabelStr(Messages.getString("BackupStatusDisplayController.9")); //$NON-NLS-1$
				view.setFileProgressLabelStr(Messages.getString("BackupStatusDisplayController.10")); //$NON-NLS-1$
				view.showFileProgress(true);
				view.setIndeterminate(true);
				view.showPauseButton();
				view.updateProgressBar();
				view.enableButtons(true);
				break;
			case 2:
				view.setActionStr(Messages.getString("BackupStatusDisplayController.16")); //$NON-NLS-1$
				view.showFileProgress(false);
				view.setFileLabelStr(Messages.getString("BackupStatusDisplayController.17")); //$NON-NLS-1$
				view.setFileProgressLabelStr(Messages.getString("BackupStatusDisplayController.18")); //$NON-NLS-1$
				view.setCurrentFileOfInfoStr("");
				view.setCurrentPathNameStr("");
				view.setIndeterminate(false);
				view.showPauseButton();
				view.updateProgressBar();
				view.enableButtons(true);
				break;
			case 3:
			case 6:
				view.setActionStr(Messages.getString("BackupStatusDisplayController.21")); //$NON-NLS-1$
				view.updateProgressBar();
				view.showRunButton();
				view.enableButtons(true);
				break;
			case 4:
				view.setCurrentFileOfInfoStr("");
				view.showFileProgress(false);
				view.setActionStr(Messages.getString("BackupStatusDisplayController.12")); //$NON-NLS-1$
				view.setCurrentFileOfInfoStr(Messages.getString("BackupStatusDisplayController.13")); //$NON-NLS-1$
				view.setFileLabelStr(Messages.getString("BackupStatusDisplayController.14")); //$NON-NLS-1$
				view.setFileProgressLabelStr(Messages.getString("BackupStatusDisplayController.15")); //$NON-NLS-1$
				view.setIndeterminate(true);
				view.showPauseButton();
				view.updateProgressBar();
				view.enableButtons(true);
				break;
			case 5:
				view.setActionStr(Messages.getString("BackupStatusDisplayController.27")); //$NON-NLS-1$
				view.showFileProgress(false);
				view.setFileLabelStr(Messages.getString("BackupStatusDisplayController.17")); //$NON-NLS-1$
				view.setFileProgressLabelStr(Messages.getString("BackupStatusDisplayController.18")); //$NON-NLS-1$
				view.setCurrentFileOfInfoStr("");
				view.setCurrentPathNameStr("");
				view.setIndeterminate(false);
				view.showPauseButton();
				view.updateProgressBar();
				view.enableButtons(true);
				break;
			case 8:
				view.setActionStr(Messages.getString("BackupStatusDisplayController.22")); //$NON-NLS-1$
				view.setCurrentFileOfInfoStr(Messages.getString("BackupStatusDisplayController.23")); //$NON-NLS-1$
				view.showFileProgress(false);
				view.setFileLabelStr(""); //$NON-NLS-1$
				view.setFileProgressLabelStr(Messages.getString("BackupStatusDisplayController.25")); //$NON-NLS-1$
				view.setCurrentPathNameStr(""); //$NON-NLS-1$
				view.setIndeterminate(true);
				view.showPauseButton();
				view.updateProgressBar();
				view.enableButtons(true);
				break;
			case 9:
				view.setActionStr(Messages.getString("BackupStatusDisplayController.32")); //$NON-NLS-1$
				view.setIndeterminate(true);
				view.showPauseButton();
				view.updateProgressBar();
				view.enableButtons(true);
				break;
			case 11:
				view.setActionStr(Messages.getString("BackupStatusDisplayController.34")); //$NON-NLS-1$
				view.showFileProgress(false);
				view.setFileLabelStr(""); //$NON-NLS-1$
				view.setFileProgressLabelStr(Messages.getString("BackupStatusDisplayController.36")); //$NON-NLS-1$
				view.setCurrentFileOfInfoStr("");
				view.setCurrentPathNameStr("");
				view.setIndeterminate(false);
				view.showPauseButton();
				view.updateProgressBar();
				view.enableButtons(true);
				break;
			case 99:
				view.setActionStr(Messages.getString("BackupStatusDisplayController.33")); //$NON-NLS-1$
				view.setIndeterminate(true);
				view.enableButtons(false);
				view.showPauseButton();
				break;
			case 13:
				view.setActionStr(Messages.getString("BackupStatusDisplayController.startingMsg"));
				view.setCurrentFileOfInfoStr("");
				view.setCurrentPathNameStr(""); //$NON-NLS-1$
				view.setFileProgressStr("");
				view.setFileLabelStr(""); //$NON-NLS-1$
				view.setFileProgressLabelStr(""); //$NON-NLS-1$
				view.showFileProgress(false);
				view.setIndeterminate(true);
				view.enableButtons(false);
				view.showPauseButton();
				break;
			default:
				break;
		}
	}
	public void executorStatus_propertyChanged(PropertyChangeEvent evt) 
	{
		// The new value must be an Integer status code; anything else throws ClassCastException.
		int executorStatus = ((Integer)evt.getNewValue()).intValue();
		setExecutorStatus(executorStatus);
	}
	
	/**
	 * Both formats are loaded once per controller and filled with two arguments, a current value
	 * and a total.
	 */
	Integer ZERO = new Integer(0);
	MessageFormat mbytesProgress = new MessageFormat(Messages.getString("BackupStatusDisplayController.40")); //$NON-NLS-1$
	MessageFormat filesProgress = new MessageFormat(Messages.getString("BackupStatusDisplayController.41")); //$NON-NLS-1$
	public void fieldsChanged_propertyChanged(PropertyChangeEvent evt)
	{
		// Each bit marks one changed model field; several bits can arrive in one event and are
		// handled in this order.
		int fieldsChanged = ((Integer)evt.getNewValue()).intValue();
		// Directory name changed
		if ((fieldsChanged & 1) != 0)
		{
			// Rebuilds the whole path from scratch.
			dispStringBuf.setLength(0);
			dispStringBuf.append(model.getDirectoryName());
			dispStringBuf.append("/"); //$NON-NLS-1$
			dispStringBuf.append(model.getFileName());
			view.setPathname(dispStringBuf.toString());
		}
		// File name changed
		if ((fieldsChanged & 2) != 0)
		{
			// Keeps "directoryName/" and replaces only the file part: with directory "a/b" and
			// buffer "a/b/x.txt", characters from index 4 are deleted and "y.txt" is appended. If
			// the buffer is not longer than the directory name, nothing is deleted and the file
			// name is appended to what is there.
			String directoryName = model.getDirectoryName();
			if (dispStringBuf.length() > directoryName.length())	// Truncate after the length of "directoryName/"
				dispStringBuf.delete(directoryName.length() + 1, dispStringBuf.length());
			dispStringBuf.append(model.getFileName());
			view.setPathname(dispStringBuf.toString());
		}
		// Megabytes length changed
		if ((fieldsChanged & 4) != 0)
		{
			// Per-file progress is shown only for lengths above 1, starting at 0 until a progress
			// bit arrives.
			int curFileLen = model.getMegabytesLength();
			if (curFileLen > 1)
			{
				view.showFileProgress(true);
				view.setFileProgressLabelStr(Messages.getString("BackupStatusDisplayController.18")); //$NON-NLS-1$
				view.setFileProgressStr(mbytesProgress.format(new Object[] { ZERO, new Integer(curFileLen)}));
			}
			else
			{
				view.showFileProgress(false);
			}
		}
		// Megabytes progress changed
		if ((fieldsChanged & 8) != 0)
		{
			// Skipped for lengths of 1 or less, where the file progress is hidden.
			if (model.getMegabytesLength() > 1)
				view.setFileProgressStr(mbytesProgress.format(new Object[] { new Long(model.getMegabytesProgress()), new Long(model.getMegabytesLength())}));
		}
		// Current file number or total file count changed
		if  (((fieldsChanged & 0x10) != 0) ||
				((fieldsChanged & 0x20) != 0))
		{
			// Counts are ignored outside statuses 2, 5 and 11, whose setup uses a determinate
			// progress bar.
			if (model.getExecutorStatus() == 2 ||
				model.getExecutorStatus() == 5 ||
				model.getExecutorStatus() == 11)
			{
				view.setCurrentFileOfInfoStr(filesProgress.format(new Object[]{new Integer(model.getCurFileNum()), new Integer(model.getTotalNumberOfFiles())}));
				view.setCurFileNum(model.getCurFileNum());
				view.setTotalFiles(model.getTotalNumberOfFiles());
				view.setIndeterminate(false);
				view.updateProgressBar();
			}
		}
		// Files selected changed
		if ((fieldsChanged & 0x400) != 0)
		{
			view.setFileProgressStr(Long.toString(model.getFilesSelected()));
		}
		// Files scanned changed
		if ((fieldsChanged & 0x200) != 0)
		{
			// A scanned count has no total, so the bar is made indeterminate.
			view.setCurrentFileOfInfoStr(Long.toString(model.getFilesScanned()));
			view.setIndeterminate(true);
			view.updateProgressBar();
		}
		// Scanning directory name changed
		if ((fieldsChanged & 0x100) != 0)
		{
			// Writes the pathname directly, leaving dispStringBuf unchanged for later file-name
			// events.
			view.setPathname(model.getScanningDirName());
			view.setIndeterminate(true);
			view.updateProgressBar();
		}
		// Removed file name changed
		if ((fieldsChanged & 0x800) != 0)
		{
			String removedPath = model.getRemovedFileName();
			// A null removed name leaves the view as it was.
			if (removedPath != null)
			{
				view.setIndeterminate(true);
				view.setPathname(removedPath);
				view.setCurrentFileOfInfoStr(Messages.getString("BackupStatusDisplayController.50")); //$NON-NLS-1$
				view.updateProgressBar();
			}
		}
	}
}
