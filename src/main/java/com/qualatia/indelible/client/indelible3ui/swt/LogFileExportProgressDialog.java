/*
 * Builds an SWT window that reports a log export. It shows captions for the source log and the
 * destination path, a progress bar scaled 0 to 100, a count line and a Cancel button. The
 * constructor creates a LogFileExportProgressController bound to this dialog. Model setting and
 * Cancel clicks are forwarded to that controller, while setExportTo, setProgress and dismiss let
 * other code update the window. open() builds the widgets those updates touch, then blocks in the
 * SWT event loop until the shell is disposed.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.LogFileExportModel;
import com.qualatia.indelible.client.indelible3ui.LogFileExportProgressController;
import com.qualatia.indelible.client.indelible3ui.LogFileExportProgressDialogIF;

import java.text.MessageFormat;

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
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class LogFileExportProgressDialog extends Dialog implements
		LogFileExportProgressDialogIF
{
	protected Object result;
	protected Shell shell;
	private ProgressBar progressBar;
	/**
	 * Builds the count line. MessageFormat renders the two long arguments with the locale's number
	 * format, so 1250 and 5000 become "1,250 of 5,000 messages exported" in an English locale.
	 */
	private MessageFormat progressFormatter = new MessageFormat(Internationalization.__("{0} of {1} messages exported")); //$NON-NLS-1$
	/**
	 * Created in the constructor with this dialog, so it exists before open() and can take the
	 * model and Cancel clicks.
	 */
	private LogFileExportProgressController controller;
	private Label logDisplayLabel;
	private Label exportToDisplayLabel;
	private Label exportedDisplayLabel;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public LogFileExportProgressDialog(Shell parent, int style)
	{
		super(parent, style);
		setText(Internationalization.__("Exporting log"));
		// Created here rather than in open() so that setModel works before the window is built.
		controller = new LogFileExportProgressController(this);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();	
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Pumps events on the parent's display until the shell is disposed, either by dismiss() or
		// by the user closing the window; only then does open() return.
		while (shell != null && !shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents()
	{
		shell = new Shell(getParent(), getStyle());
		shell.setSize(591, 120);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		Label lblExportingLog = new Label(shell, SWT.NONE);
		FormData fd_lblExportingLog = new FormData();
		fd_lblExportingLog.top = new FormAttachment(0, 10);
		fd_lblExportingLog.left = new FormAttachment(0, 10);
		lblExportingLog.setLayoutData(fd_lblExportingLog);
		lblExportingLog.setText(Internationalization.__("Exporting log:"));

		logDisplayLabel = new Label(shell, SWT.NONE);
		FormData fd_logDisplayLabel = new FormData();
		fd_logDisplayLabel.top = new FormAttachment(0, 10);
		fd_logDisplayLabel.right = new FormAttachment(100, -10);
		// The left edge attaches to the caption's right edge, so the log name starts right after
		// "Exporting log:".
		fd_logDisplayLabel.left = new FormAttachment(lblExportingLog);
		logDisplayLabel.setLayoutData(fd_logDisplayLabel);
		logDisplayLabel.setText("logDisplayLabel"); //$NON-NLS-1$

		Label lblExportingTo = new Label(shell, SWT.NONE);
		FormData fd_lblExportingTo = new FormData();
		// Right-aligning this caption with the one above makes exportToDisplayLabel and
		// logDisplayLabel, each attached to its own caption's right edge, start at the same
		// horizontal position.
		fd_lblExportingTo.right = new FormAttachment(lblExportingLog, 0, SWT.RIGHT);
		fd_lblExportingTo.top = new FormAttachment(lblExportingLog, 6);
		lblExportingTo.setLayoutData(fd_lblExportingTo);
		lblExportingTo.setText(Internationalization.__("Exporting to:"));

		exportToDisplayLabel = new Label(shell, SWT.NONE);
		FormData fd_exportToDisplayLabel = new FormData();
		fd_exportToDisplayLabel.left = new FormAttachment(lblExportingTo);
		fd_exportToDisplayLabel.top = new FormAttachment(lblExportingLog, 6);
		fd_exportToDisplayLabel.right = new FormAttachment(100, -10);
		exportToDisplayLabel.setLayoutData(fd_exportToDisplayLabel);

		progressBar = new ProgressBar(shell, SWT.NONE);
		FormData fd_progressBar = new FormData();
		fd_progressBar.top = new FormAttachment(exportToDisplayLabel, 6);
		fd_progressBar.right = new FormAttachment(100, -10);
		fd_progressBar.left = new FormAttachment(0, 10);
		progressBar.setLayoutData(fd_progressBar);

		Label lblNewLabel = new Label(shell, SWT.NONE);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(progressBar, 6);
		fd_lblNewLabel.left = new FormAttachment(0, 10);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setText(Internationalization.__("Exported:"));

		exportedDisplayLabel = new Label(shell, SWT.NONE);
		FormData form_exportedDisplayLabel = new FormData();
		form_exportedDisplayLabel.top = new FormAttachment(progressBar, 6);
		form_exportedDisplayLabel.left = new FormAttachment(lblNewLabel, 6);
		exportedDisplayLabel.setLayoutData(form_exportedDisplayLabel);

		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.cancelButtonPressed();
			}
		});
		// Set only after the Cancel button exists, because the attachment refers to it; it stops
		// the count text at the button's left edge.
		form_exportedDisplayLabel.right = new FormAttachment(cancelButton);
		FormData form_cancelButton = new FormData();
		form_cancelButton.top = new FormAttachment(progressBar);
		form_cancelButton.right = new FormAttachment(100, -10);
		cancelButton.setLayoutData(form_cancelButton);
		cancelButton.setText(Internationalization.__("Cancel"));
		// setProgress writes whole percentages, so the bar's range is 0 to 100.
		progressBar.setMaximum(100);
	}

	@Override
	public void setModel(LogFileExportModel model)
	{
		controller.setModel(model);
		
	}

	@Override
	public void setExportTo(String exportToPath)
	{
		// Needs the widgets built by open(); this label field is null until createContents has
		// run.
		exportToDisplayLabel.setText(exportToPath);
		
	}

	@Override
	public void setProgress(long curMessageNum, long totalMessageNum)
	{
		// Drops updates that arrive after the window is gone, since SWT throws when a disposed
		// widget is changed.
		if (shell.isDisposed() || progressBar == null || exportedDisplayLabel == null)
			return;
		// Example: 250 of 1000 gives 0.25 and a bar value of 25; the int cast truncates, so 999 of
		// 1000 shows 99. With 0 of 0 the division yields NaN, which casts to 0.
		double percentageDone = (double)curMessageNum / (double)totalMessageNum;
		int progressBarValue = (int)(percentageDone * 100.0);
		progressBar.setSelection(progressBarValue);
		String progressMessage = progressFormatter.format(new Object[]{curMessageNum, totalMessageNum});
		exportedDisplayLabel.setText(progressMessage);
	}

	@Override
	public void dismiss()
	{
		// close() runs first and dispose() follows; once the shell is disposed, the loop in open()
		// ends and open() returns.
		shell.close();
		shell.dispose();
	}
}
