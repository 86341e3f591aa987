/*
 * Shows a system-modal window holding a volume and directory selector with Save and Cancel
 * buttons, driven by a DefaultDestinationSelectorController. open blocks in an event loop until
 * the window is disposed. The controller, reacting to the buttons, records the outcome through
 * setReturnVal and closes the window through dismiss, after which open returns that value.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.DefaultDestinationSelectorController;
import com.qualatia.indelible.client.indelible3ui.DefaultDestinationSelectorModel;
import com.qualatia.indelible.client.indelible3ui.DefaultDestinationSelectorViewIF;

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

public class DefaultDestinationSelectorDialog extends Dialog implements DefaultDestinationSelectorViewIF 
{
	private DefaultDestinationSelectorController	controller;

	/**
	 * Starts false; open returns whatever setReturnVal last stored.
	 */
	protected boolean result;
	protected Shell shell;

	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public DefaultDestinationSelectorDialog(Shell parent, int style) {
		// SYSTEM_MODAL is added to whatever style the caller passes.
		super(parent, style | SWT.SYSTEM_MODAL);
		setText("Default Destination Selector");
		// The shell and buttons are built before the controller is created, so the controller
		// meets a complete view.
		createContents();
		controller = new DefaultDestinationSelectorController(this);

	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public boolean open() {
		shell.open();
		shell.layout();
		// Runs the display's event loop here, sleeping when no events are pending, so this call
		// does not return until the shell is disposed.
		Display display = getParent().getDisplay();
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
		shell.setSize(500, 230);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		volumeDirectorySelectorView = new VolumeDirectorySelectorView(shell, SWT.NONE);
		FormData fd_volumeDirectorySelectorView = new FormData();
		fd_volumeDirectorySelectorView.right = new FormAttachment(100, 0);
		fd_volumeDirectorySelectorView.top = new FormAttachment(0, 10);
		fd_volumeDirectorySelectorView.left = new FormAttachment(0);
		volumeDirectorySelectorView.setLayoutData(fd_volumeDirectorySelectorView);
		
		setButton = new Button(shell, SWT.NONE);
		FormData fd_setButton = new FormData();
		fd_setButton.bottom = new FormAttachment(100, -6);
		fd_setButton.right = new FormAttachment(100, -6);
		// The selector's bottom is tied to the top of the Save button with a 6 pixel gap, so it
		// grows with the window while the buttons stay in the bottom-right corner.
		fd_volumeDirectorySelectorView.bottom = new FormAttachment(setButton, -6);
		setButton.setLayoutData(fd_setButton);
		setButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.setButtonPressed();
			}
		});
		setButton.setText(Internationalization.__("Save"));
		
		cancelButton = new Button(shell, SWT.NONE);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(100, -6);
		// Cancel sits 6 pixels to the left of Save.
		fd_cancelButton.right = new FormAttachment(setButton, -6);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.cancelButtonPressed();
			}
		});
		cancelButton.setText(Internationalization.__("Cancel"));
	}
	
	private VolumeDirectorySelectorView volumeDirectorySelectorView;

	private Button setButton;

	private Button cancelButton;
	
	@Override
	public void setModel(DefaultDestinationSelectorModel newModel) 
	{
		// newModel must not be null; its volume directory part goes to the embedded selector.
		controller.setModel(newModel);
		volumeDirectorySelectorView.setModel(newModel.getVDModel());
	}
	@Override
	public void setReturnVal(boolean newReturnVal) 
	{
		result = newReturnVal;
	}

	@Override
	public void dismiss() 
	{
		// Closing the shell disposes it, which ends the loop in open.
		shell.close();		
	}
}
