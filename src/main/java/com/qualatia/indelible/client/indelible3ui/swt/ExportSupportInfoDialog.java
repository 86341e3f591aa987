/*
 * Dialog that lists execution plan statuses in a table with Export and Cancel buttons. Every user
 * action is forwarded to an ExportSupportInfoController, which works the dialog back through
 * ExportSupportInfoDialogIF by enabling the export button, reading the selected rows and finally
 * calling dismiss. The constructor builds the widgets and then creates the controller with this
 * dialog. open runs an SWT event loop until dismiss disposes the shell and then returns the result
 * that dismiss stored.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.ExecutionPlanStatus;
import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.ExportSupportInfoController;
import com.qualatia.indelible.client.indelible3ui.ExportSupportInfoDialogIF;
import com.qualatia.indelible.client.indelible3ui.ExportSupportInfoModel;
import com.qualatia.indelible.client.indelible3ui.MVCFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExportSupportInfoDialog extends Dialog implements ExportSupportInfoDialogIF
{
	private ExportSupportInfoController controller;
	private MVCFactory.DialogReturn result;
	private Shell shell;
	private StatusTableComposite statusTableComposite;
	private Button exportButton;
	private Button cancelButton;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ExportSupportInfoDialog(Shell parent, int style) 
	{
		super(parent, style);
		setText(Internationalization.__("Export Support Info"));
		createContents();
		// The widget listeners created above call this controller, so it must be assigned before
		// open starts delivering events.
		controller = new ExportSupportInfoController(this);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public MVCFactory.DialogReturn open() 
	{
		// Blocks the caller, dispatching events until the shell is disposed.
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) 
		{

			if (!display.readAndDispatch()) 
			{
				display.sleep();
			}

		}
		// Stays null if the shell was closed by any means other than dismiss, such as the window's
		// close box.
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() 
	{
		shell = new Shell(getParent(), getStyle());
		shell.setSize(939, 310);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		statusTableComposite = new StatusTableComposite(shell, SWT.NONE);
		FormData fd_statusTableComposite = new FormData();
		fd_statusTableComposite.left = new FormAttachment(0);
		fd_statusTableComposite.top = new FormAttachment(0);
		fd_statusTableComposite.right = new FormAttachment(100);
		statusTableComposite.setLayoutData(fd_statusTableComposite);
		statusTableComposite.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.statusTableSelected();
			}
		});
		
		// A double-click first reports the selection and then triggers export, so the controller
		// sees the clicked row before exporting.
		MouseListener mouseListener = new MouseListener()
		{
			public void mouseUp(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseDoubleClick(MouseEvent e) {
				controller.statusTableSelected();
				controller.exportButtonPressed();
			}
		};
		statusTableComposite.addMouseListener(mouseListener);
		
		exportButton = new Button(shell, SWT.NONE);
		exportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.exportButtonPressed();
			}
		});
		// The table stretches down to 6 pixels above the export button, so it takes all space left
		// above the buttons.
		fd_statusTableComposite.bottom = new FormAttachment(exportButton, -6);
		FormData fd_exportButton = new FormData();
		fd_exportButton.bottom = new FormAttachment(100);
		fd_exportButton.right = new FormAttachment(100);
		exportButton.setLayoutData(fd_exportButton);
		exportButton.setText(Internationalization.__("Export"));
		
		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.cancelButtonPressed();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(exportButton, 0, SWT.TOP);
		// Cancel sits to the left of Export, aligned with its top.
		fd_cancelButton.right = new FormAttachment(exportButton, -1);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Internationalization.__("Cancel"));
	}
	
	public void setStatuses(ExecutionPlanStatus [] statuses)
	{
		statusTableComposite.setStatuses(statuses);
	}

	@Override
	public void setModel(ExportSupportInfoModel model) 
	{
		// The dialog keeps no model of its own; the controller holds it.
		this.controller.setModel(model);
	}

	@Override
	public void dismiss(MVCFactory.DialogReturn result) {
		// Stored before disposing the shell so the event loop in open exits and returns this
		// value.
		this.result = result;
		shell.dispose();
	}

	@Override
	public void enableExportButton(boolean enable) {
		exportButton.setEnabled(enable);
	}

	@Override
	public int[] getSelectedStatusNums() 
	{
		// Row indices as reported by the status table, used by the controller to find the chosen
		// statuses.
		return statusTableComposite.getSelectionIndices();
	}

}
