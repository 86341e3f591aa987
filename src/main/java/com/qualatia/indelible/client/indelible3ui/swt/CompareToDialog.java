/*
 * A modal dialog for choosing a volume or directory to compare against, and for choosing whether
 * to also compare file data byte by byte. The constructor builds the shell and its widgets, then a
 * CompareToController that handles the Compare and Cancel buttons. setModel gives the model to the
 * controller and its selector sub-model to the VolumeDirectorySelectorView. open() blocks until
 * dismiss() disposes the shell.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.CompareToController;
import com.qualatia.indelible.client.indelible3ui.CompareToDialogIF;
import com.qualatia.indelible.client.indelible3ui.CompareToModel;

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

public class CompareToDialog extends Dialog implements CompareToDialogIF
{
	protected Object result;
	protected Shell shell;
	private CompareToController controller;
	private Button compareToButton;
	private Button cancelButton;
	private VolumeDirectorySelectorView compareToVolumeDirectorySelector;
	private Button compareDataButton;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public CompareToDialog(Shell parent, int style)
	{
		super(parent, style);
		setText(__("SWT Dialog"));
		createContents();
		
		// The widgets exist before the controller is built, so view methods the controller calls,
		// such as enableCompareToButton, find their fields set.
		controller = new CompareToController(this);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open()
	{
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Runs the SWT event loop here, sleeping when no events are waiting, so open() does not
		// return until the shell is disposed.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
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
		shell.setSize(450, 160);
		shell.setText(__("Compare To..."));
		shell.setLayout(new FormLayout());

		compareToVolumeDirectorySelector = new VolumeDirectorySelectorView(shell, SWT.NONE);
		FormData fd_compareToVolumeDirectorySelector = new FormData();
		// 438 is the 450-pixel shell width minus the 6-pixel margin on each side.
		fd_compareToVolumeDirectorySelector.width = 438;
		fd_compareToVolumeDirectorySelector.top = new FormAttachment(0);
		fd_compareToVolumeDirectorySelector.left = new FormAttachment(0, 6);
		fd_compareToVolumeDirectorySelector.right = new FormAttachment(100, -6);
		compareToVolumeDirectorySelector.setLayoutData(fd_compareToVolumeDirectorySelector);
		compareToVolumeDirectorySelector.enableClearButton(true);
		
		compareDataButton = new Button(shell, SWT.CHECK);
		compareDataButton.setToolTipText(__("Compares data byte by byte in addtion to metadata comparison"));
		FormData fd_compareDataButton = new FormData();
		fd_compareDataButton.top = new FormAttachment(compareToVolumeDirectorySelector, 6);
		// Indented 10 pixels from the selector's left edge; its bottom is tied to the Compare
		// button later, once that button exists.
		fd_compareDataButton.left = new FormAttachment(compareToVolumeDirectorySelector, 10, SWT.LEFT);
		compareDataButton.setLayoutData(fd_compareDataButton);
		compareDataButton.setText(__("Compare data"));
		
		compareToButton = new Button(shell, SWT.NONE);
		compareToButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.compareButtonPressed();
			}
		});
		FormData fd_compareToButton = new FormData();
		fd_compareToButton.bottom = new FormAttachment(100, -6);
		// Compare sits in the bottom-right corner; Cancel is placed 2 pixels to its left with the
		// tops aligned.
		fd_compareToButton.right = new FormAttachment(100);
		compareToButton.setLayoutData(fd_compareToButton);
		compareToButton.setText(__("Compare"));
		fd_compareDataButton.bottom = new FormAttachment(compareToButton, -6, SWT.TOP);
		
		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.cancelButtonPressed();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(compareToButton, 0, SWT.TOP);
		fd_cancelButton.right = new FormAttachment(compareToButton, -2);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(__("Cancel"));
	}

	@Override
	public void enableCompareToButton(boolean enabled)
	{
		compareToButton.setEnabled(enabled);
	}

	@Override
	public void setModel(CompareToModel model)
	{
		controller.setModel(model);
		compareToVolumeDirectorySelector.setModel(model.getSelectorModel());
	}

	@Override
	public void dismiss()
	{
		// Disposing the shell is what ends the isDisposed loop in open().
		shell.close();
		shell.dispose();
	}

	@Override
	public boolean getCompareData()
	{
		return compareDataButton.getSelection();
	}
}
