/*
 * Asks the user to load the next disc of a file split across several discs, and reports whether a
 * disc was chosen (kOK), the user cancelled (kCancel), or the disc was reported lost (kMissing).
 * Callers set the needed volume name before open, because createContents copies it into a label
 * only once. open builds the shell, then pumps events until one of the three button handlers
 * stores result and disposes the shell. The disc picker's add action gets a path from the
 * MVCFactory chooser and turns it into a ClientFile; getDirectory then returns that file.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class RestoreSpecificVolumeDialog extends Dialog {

	/**
	 * Outcome of one open call; each constant is set by exactly one button handler.
	 */
	public enum RestoreSpecificDialogReturn{ kOK, kCancel, kMissing}
	/**
	 * Null until a button handler assigns it.
	 */
	protected RestoreSpecificDialogReturn result;
	protected Shell shell;
	private SingleDirectoryVolumeSelector singleDirectoryVolumeSelector;
	private Label neededVolumeNameDisplayLabel;
	/**
	 * Read only in createContents, so changing it after open has no visible effect.
	 */
	private String neededVolumeName;
	private Button okButton;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public RestoreSpecificVolumeDialog(Shell parent, int style) {
		super(parent, style);
		// The default title, copied into the shell in createContents.
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public RestoreSpecificDialogReturn open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// readAndDispatch handles one queued event and returns false when the queue is empty, at
		// which point sleep waits for more. The loop ends when a button handler disposes the
		// shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Stays null if the shell is disposed by any means other than the three buttons, for
		// example closing the window.
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		// Fixed size; with a 410-wide shell and a 10-pixel left offset, the 400-wide instruction
		// label reaches the edge.
		shell.setSize(410, 273);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Label instructionLabel = new Label(shell, SWT.WRAP);
		FormData fd_instructionLabel = new FormData();
		// SWT.WRAP only wraps when the label has a width, so this hint makes the long instruction
		// text break into lines.
		fd_instructionLabel.width = 400;
		fd_instructionLabel.top = new FormAttachment(0, 10);
		fd_instructionLabel.left = new FormAttachment(0, 10);
		instructionLabel.setLayoutData(fd_instructionLabel);
		instructionLabel.setText(Internationalization.__("You are currently restoring a file that has been split across multiple discs.  While restoring a file that has been split across multiple discs, the discs must be loaded in order.  Please select the disc named below or click the \"Missing\" button if the disc has been lost or damaged (the file currently being restored will not be restored in that case)"));
		
		Label lblNextVolumeNeeded = new Label(shell, SWT.NONE);
		FormData fd_lblNextVolumeNeeded = new FormData();
		fd_lblNextVolumeNeeded.top = new FormAttachment(instructionLabel, 6);
		fd_lblNextVolumeNeeded.left = new FormAttachment(0, 10);
		lblNextVolumeNeeded.setLayoutData(fd_lblNextVolumeNeeded);
		lblNextVolumeNeeded.setText(Internationalization.__("Next volume needed:"));
		
		neededVolumeNameDisplayLabel = new Label(shell, SWT.NONE);
		FormData fd_neededVolumeNameDisplayLabel = new FormData();
		// Bottom-aligned with the caption so the volume name sits on the same line as "Next volume
		// needed:".
		fd_neededVolumeNameDisplayLabel.bottom = new FormAttachment(lblNextVolumeNeeded, 0, SWT.BOTTOM);
		fd_neededVolumeNameDisplayLabel.left = new FormAttachment(lblNextVolumeNeeded, 6);
		neededVolumeNameDisplayLabel.setLayoutData(fd_neededVolumeNameDisplayLabel);
		// setNeededVolumeName must have been called with a non-null value, because SWT rejects
		// null label text.
		neededVolumeNameDisplayLabel.setText(neededVolumeName);
		
		// Starts with no file, which matches the OK button starting disabled.
		singleDirectoryVolumeSelector = new SingleDirectoryVolumeSelector(shell, SWT.NONE, (ClientFile) null);
		FormData fd_singleDirectoryVolumeSelector = new FormData();
		fd_singleDirectoryVolumeSelector.top = new FormAttachment(neededVolumeNameDisplayLabel);
		fd_singleDirectoryVolumeSelector.right = new FormAttachment(100, -10);
		fd_singleDirectoryVolumeSelector.left = new FormAttachment(0, 10);
		singleDirectoryVolumeSelector.setLayoutData(fd_singleDirectoryVolumeSelector);
		// The disc is chosen through the factory's chooser, as in the multi-volume dialog.
		singleDirectoryVolumeSelector.setTarget(new AddRemoveEditTarget()
		{
			public void addSelected(int targetNum)
			{
				// Null when the chooser is dismissed; the ternary then clears the selector's file,
				// which disables OK.
				FilePath selectedPath = MVCFactory.getMVCFactory().openFileOrDirectory(null, null);
				try
				{
					singleDirectoryVolumeSelector.setFile(selectedPath != null ? SystemInfo.getSystemInfo().getClientFileForPath(selectedPath) : null);
				} catch (IOException e)
				{
					// On failure the selector keeps its previous file, and checkVolumeSelected
					// below still reflects that file.
					Logger.getLogger(getClass()).error(new ErrorLogMessage("Caught exception"), e);
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					messageBox.setMessage(Internationalization.__("The selected disc could not be opened."));
					messageBox.open();
				}
				checkVolumeSelected();
			}
			public void removeSelected(int targetNum)
			{
				singleDirectoryVolumeSelector.setFile(null);
				checkVolumeSelected();
			}
			// Editing has no action in this dialog; a disc is changed only by adding or removing.
			public void editSelected(int targetNum)
			{
			}
		});
		
		okButton = new Button(shell, SWT.NONE);
		// OK stays disabled until a disc has been chosen; checkVolumeSelected() enables it.
		okButton.setEnabled(false);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				okButtonSelected();
			}
		});
		// The selector stretches between the volume name label and 8 pixels above OK, so it takes
		// up any spare height.
		fd_singleDirectoryVolumeSelector.bottom = new FormAttachment(okButton, -8);
		FormData fd_okButton = new FormData();
		fd_okButton.bottom = new FormAttachment(100, -4);
		fd_okButton.right = new FormAttachment(100, -4);
		okButton.setLayoutData(fd_okButton);
		okButton.setText(Internationalization.__("OK"));
		
		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelButtonSelected();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		fd_cancelButton.right = new FormAttachment(okButton, -4);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Internationalization.__("Cancel"));
		
		Button missingButton = new Button(shell, SWT.NONE);
		missingButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				missingButtonSelected();
			}
		});
		FormData fd_missingButton = new FormData();
		// The buttons are chained right to left (OK, Cancel, Missing), each sharing OK's top edge.
		fd_missingButton.top = new FormAttachment(okButton, 0, SWT.TOP);
		fd_missingButton.right = new FormAttachment(cancelButton, -4);
		missingButton.setLayoutData(fd_missingButton);
		missingButton.setText(Internationalization.__("Missing"));

	}

	/**
	 * Shown once open builds the dialog.
	 */
	public void setNeededVolumeName(String neededVolumeName)
	{
		this.neededVolumeName = neededVolumeName;
	}

	public ClientFile getDirectory()
	{
		return singleDirectoryVolumeSelector.getFile();
	}

	public void checkVolumeSelected()
	{
		// Runs after every add or remove, so OK is enabled exactly when a disc file is set.
		okButton.setEnabled(singleDirectoryVolumeSelector.getFile() != null);
	}
	
	public void okButtonSelected()
	{
		result = RestoreSpecificDialogReturn.kOK;
		// Disposing the shell ends the event loop in open, which then returns result.
		shell.dispose();
	}
	
	public void cancelButtonSelected()
	{
		result = RestoreSpecificDialogReturn.kCancel;
		// Same pattern as OK: store the outcome, then dispose the shell to release open.
		shell.dispose();
	}

	public void missingButtonSelected()
	{
		result = RestoreSpecificDialogReturn.kMissing;
		// The caller skips the file being restored in this case, as the instruction text tells the
		// user.
		shell.dispose();
	}
	
}
