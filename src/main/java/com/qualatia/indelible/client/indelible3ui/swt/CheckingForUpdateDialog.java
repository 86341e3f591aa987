/*
 * Runs a blocking dialog that shows a spinning progress indicator while its controller checks
 * whether an update is available. open builds the shell, shows it, calls controller.show(), then
 * runs a nested event loop until the shell is disposed. The controller ends the dialog through
 * dismiss, which stores the result before disposing the shell, so open returns that value. The
 * Cancel button only forwards the press to the controller.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.CheckingForUpgradeAvailabilityController;
import com.qualatia.indelible.client.indelible3ui.CheckingForUpgradeAvailabilityViewIF;
import com.qualatia.indelible.client.indelible3ui.IndelibleUpdateManager;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ProgressSpinner;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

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

public class CheckingForUpdateDialog extends Dialog implements CheckingForUpgradeAvailabilityViewIF {

	/**
	 * Stays null if the shell is closed without dismiss being called, for example through the
	 * window's close box.
	 */
	protected CheckForUpdateResult result;
	protected Shell shell;
	private CheckingForUpgradeAvailabilityController controller;
	private ProgressSpinner progressSpinner;
	private Button cancelButton;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public CheckingForUpdateDialog(Shell parent, int style) {
		super(parent, style);
		// This placeholder title is copied onto the shell in createContents.
		setText("SWT Dialog");
		// The controller exists from construction on, so setUpdateManager can be called before
		// open. The widgets do not exist until createContents runs.
		controller = new CheckingForUpgradeAvailabilityController(this);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public CheckForUpdateResult open() {
		createContents();
		shell.open();
		shell.layout();
		// show is called only after the shell is open and laid out, so the spinner exists if the
		// controller calls startAnimation. Called before open, startAnimation would fail on a null
		// spinner.
		controller.show();
		Display display = getParent().getDisplay();
		// This loop blocks the caller while still dispatching UI events, and it ends only once the
		// shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		// The dialog has a fixed 350×160 size.
		shell.setSize(350, 160);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Label lblNewLabel = new Label(shell, SWT.CENTER);
		lblNewLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kRegularSize12Pt, SWT.NONE));
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.right = new FormAttachment(100, -20);
		fd_lblNewLabel.top = new FormAttachment(0, 10);
		fd_lblNewLabel.left = new FormAttachment(0, 20);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText(__("Checking for update availability"));
		
		progressSpinner = new ProgressSpinner(shell, SWT.NONE);
		FormData fd_progressSpinner = new FormData();
		// The spinner spans the full shell width just below the heading.
		fd_progressSpinner.right = new FormAttachment(100);
		fd_progressSpinner.top = new FormAttachment(lblNewLabel, 6);
		fd_progressSpinner.left = new FormAttachment(0);
		progressSpinner.setLayoutData(fd_progressSpinner);
		
		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.cancelButtonPressed();
			}
		});
		cancelButton.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kRegularSize12Pt, SWT.NONE));
		FormData fd_cancelButton = new FormData();
		// The Cancel button sits flush with the bottom edge, 10 px in from the right.
		fd_cancelButton.bottom = new FormAttachment(100);
		fd_cancelButton.right = new FormAttachment(100, -10);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(__("Cancel"));
	}

	@Override
	public void dismiss(CheckForUpdateResult retVal) {
		result = retVal;
		// Disposing the shell ends the loop in open; result is assigned first so that open returns
		// it.
		shell.dispose();
	}

	@Override
	public void startAnimation() {
		progressSpinner.start();
	}

	@Override
	public void stopAnimation() {
		progressSpinner.stop();
	}

	@Override
	public void setUpdateManager(
			IndelibleUpdateManager newUpdateManager) {
		controller.setUpateManager(newUpdateManager);
		
	}
}
