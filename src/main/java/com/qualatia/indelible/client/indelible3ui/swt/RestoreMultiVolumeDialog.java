/*
 * Shows a modal prompt for the next volume of a multi-volume restore, with a text area listing
 * volumes not yet processed, a single-volume selector and OK and Cancel buttons. Widgets are built
 * in the constructor, so a caller can fill the list with setVolumeListText before open, which then
 * runs the event loop until a button disposes the shell. The selector's add and remove actions
 * call back into addSelected and removeSelected, which update the chosen volume and enable OK only
 * while one is set. open returns which button was pressed, and getDirectory reports the selector's
 * current volume.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;
import com.qualatia.util.ClientFile;
import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The <code>RestoreMultiVolumeDialog</code> class allows a user to specify a
 * volume for restoring multi-volume backups
 */

public class RestoreMultiVolumeDialog extends Dialog {

	public static enum RestoreMultiVolumeReturn {
		kOK,
		kCancel
	}
	/**
	 * Stays null if the shell is closed some other way than by the OK or Cancel button.
	 */
	protected RestoreMultiVolumeReturn result;
	protected Shell shell;
	private Text volumeList;
	private SingleDirectoryVolumeSelector singleDirectoryVolumeSelector;
	private Button okButton;

	/**
	 * Creates a new instance of this class for the given parent and style
	 * 
	 * @param parent
	 *            the shell which will be the parent of the new instance
	 */
	public RestoreMultiVolumeDialog(Shell parent, int style) {
		super(parent, style);
		// Contents are built here rather than in open, so setVolumeListText can fill the list
		// before the dialog is shown.
		createContents();
	}

	/**
	 * Opens the receiver.
	 * 
	 * @return whether OK or Cancel was pressed
	 */
	public RestoreMultiVolumeReturn open() {

		// Applied again because setText may have been called after the constructor had already set
		// the shell title.
		shell.setText(getText());
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		
		return result;
	}

	/**
	 * Creates the dialog's contents
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(393, 297);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Label instructionLabel = new Label(shell, SWT.NONE);
		FormData fd_instructionLabel = new FormData();
		fd_instructionLabel.top = new FormAttachment(0, 10);
		fd_instructionLabel.left = new FormAttachment(0, 10);
		instructionLabel.setLayoutData(fd_instructionLabel);
		instructionLabel.setText(__("Please select the next volume to restore from.\nThe following volumes have not been processed yet:"));
		
		volumeList = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		FormData fd_volumeList = new FormData();
		fd_volumeList.height = 100;
		fd_volumeList.right = new FormAttachment(100, -10);
		fd_volumeList.top = new FormAttachment(instructionLabel, 6);
		fd_volumeList.left = new FormAttachment(instructionLabel, 0, SWT.LEFT);
		volumeList.setLayoutData(fd_volumeList);
		
		// Starts with no volume; the cast picks the constructor overload that takes a ClientFile.
		singleDirectoryVolumeSelector = new SingleDirectoryVolumeSelector(shell, SWT.NONE, (ClientFile)null);
		FormData fd_singleDirectoryVolumeSelector = new FormData();
		fd_singleDirectoryVolumeSelector.right = new FormAttachment(100, -10);
		fd_singleDirectoryVolumeSelector.top = new FormAttachment(volumeList);
		fd_singleDirectoryVolumeSelector.bottom = new FormAttachment(100, -46);
		fd_singleDirectoryVolumeSelector.left = new FormAttachment(0, 10);
		singleDirectoryVolumeSelector.setLayoutData(fd_singleDirectoryVolumeSelector);
		// Add and remove map to this dialog's methods whatever targetNum is; edit does nothing.
		singleDirectoryVolumeSelector.setTarget(new AddRemoveEditTarget()
		{
			public void addSelected(int targetNum)
			{
				RestoreMultiVolumeDialog.this.addSelected();
			}
			public void removeSelected(int targetNum)
			{
				RestoreMultiVolumeDialog.this.removeSelected();
			}
			public void editSelected(int targetNum)
			{
			}
		});
		
		okButton = new Button(shell, SWT.NONE);
		// Stays disabled until checkVolumeSelected finds a volume, so OK cannot be pressed while
		// none is chosen.
		okButton.setEnabled(false);
		okButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				okButtonPressed();
			}
		});
		FormData fd_okButton = new FormData();
		fd_okButton.top = new FormAttachment(singleDirectoryVolumeSelector, 8);
		fd_okButton.right = new FormAttachment(100, -10);
		okButton.setLayoutData(fd_okButton);
		okButton.setText(__("OK"));
		
		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				cancelButtonPressed();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		fd_cancelButton.right = new FormAttachment(okButton, -4);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(__("Cancel"));

	}
	
	public ClientFile chooseDirectoryOrFile()
	{
		// Returns null when the chooser returns null or the path cannot be turned into a
		// ClientFile; the IOException is logged, not rethrown.
		FilePath selectedFile = MVCFactory.getMVCFactory().openFileOrDirectory(null, null);
		ClientFile returnFile = null;
		
		if (selectedFile != null)
			try {
				returnFile = SystemInfo.getSystemInfo().getClientFileForPath(selectedFile);
			} catch (IOException e) {
				Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
			}
		
		return returnFile;
	}

	public void setVolumeListText(String volumeListText)
	{
		volumeList.setText(volumeListText);
		// Lays out and packs again so the shell resizes to fit the new list text.
		shell.layout();
		shell.pack();
	}


	/**
	 * @return the volume selected in the dialog, or null if none
	 */
	public ClientFile getDirectory() {
		return singleDirectoryVolumeSelector.getFile();
	}
	
	public void okButtonPressed()
	{
		result = RestoreMultiVolumeReturn.kOK;
		// Disposing the shell ends the loop in open, which then returns result.
		shell.dispose();
	}
	
	public void cancelButtonPressed()
	{
		result = RestoreMultiVolumeReturn.kCancel;
		shell.dispose();
	}

	public void addSelected()
	{
		// A cancelled or failed choice gives null, which clears the selector and, through
		// checkVolumeSelected, disables OK.
		ClientFile addFile = chooseDirectoryOrFile();
		singleDirectoryVolumeSelector.setFile(addFile);
		checkVolumeSelected();
	}

	public void removeSelected()
	{
		singleDirectoryVolumeSelector.setFile(null);
		checkVolumeSelected();
	}
	
	public void checkVolumeSelected()
	{
		// OK is enabled exactly when the selector holds a file.
		if (singleDirectoryVolumeSelector.getFile() != null)
			okButton.setEnabled(true);
		else
			okButton.setEnabled(false);
	}

}
