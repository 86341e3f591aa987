/*
 * An editing dialog for one ScheduleEvent that wraps a ScheduleEventView with Set and Cancel
 * buttons. The caller must store a model through setModel before calling open, because open builds
 * the shell and only then hands that model to a new ScheduleEventDialogController and to the view.
 * open runs the event loop until the shell is disposed by dismiss, then returns whatever setResult
 * stored.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.ScheduleEvent;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventDialogController;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventDialogIF;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ScheduleEventDialog extends Dialog implements ScheduleEventDialogIF{

	/**
	 * Stays null until setResult is called, so open returns null if nothing was stored before the
	 * shell goes away.
	 */
	protected ScheduleEvent result;
	protected Shell shell;
	private ScheduleEventDialogController controller;
	private ScheduleEventModel model;
	private ScheduleEventView scheduleEventView;
	private Button setButton;
	private Button cancelButton;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ScheduleEventDialog(Shell parent, int style) {
		super(parent, style);
		setText(Internationalization.__("Edit Schedule Event"));
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public ScheduleEvent open() {
		createContents();
		shell.open();
		// Packing after opening replaces the fixed size set in createContents with the preferred
		// size of the children.
		shell.pack();
		Display display = getParent().getDisplay();
		// Blocks the caller while it pumps the parent display's events, and ends only once the
		// shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	@Override
	public void setResult(ScheduleEvent result) {
		this.result = result;	
	}

	@Override
	public void dismiss() {
		shell.close();
		// Disposing the shell is what ends the loop in open and lets it return the result.
		shell.dispose();
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(739, 192);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		scheduleEventView = new ScheduleEventView(shell, SWT.NONE);
		FormData fd_scheduleEventView = new FormData();
		fd_scheduleEventView.top = new FormAttachment(0);
		fd_scheduleEventView.left = new FormAttachment(0);
		fd_scheduleEventView.right = new FormAttachment(100);
		scheduleEventView.setLayoutData(fd_scheduleEventView);
		
		setButton = new Button(shell, SWT.NONE);
		setButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.setButtonPressed();
			}
		});
		FormData fd_setButton = new FormData();
		fd_setButton.top = new FormAttachment(scheduleEventView, 0, SWT.BOTTOM);
		fd_setButton.right = new FormAttachment(100, -10);
		setButton.setLayoutData(fd_setButton);
		setButton.setText(Internationalization.__("Set"));
		
		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controller.cancelButtonPressed();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(setButton, 0, SWT.TOP);
		fd_cancelButton.right = new FormAttachment(setButton, -6);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Internationalization.__("Cancel"));
		
		// The button listeners read controller only when clicked, so it can be created after them.
		// model here is whatever setModel stored, and is null if setModel was never called.
		controller = new ScheduleEventDialogController(this);
		controller.setModel(model);
		scheduleEventView.setModel(model);
	}

	@Override
	public void setModel(ScheduleEventModel model) {
		this.model = model;
	}

}
