/*
 * Runs the uninstall confirmation. open builds a window with explanatory text, a progress label
 * and bar, and Remove/Cancel buttons, then spins the SWT event loop until the shell is gone and
 * returns the status last stored by dismiss. Button presses go to an UninstallerController created
 * in the constructor, which drives the view through the progress, enable and dismiss methods. A
 * model reaches the controller through setModel.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.VendorProperties;
import com.qualatia.indelible.client.indelible3ui.UninstallerController;
import com.qualatia.indelible.client.databackup.UninstallerModel;
import com.qualatia.indelible.client.indelible3ui.UninstallerViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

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

public class UninstallerDialog extends Dialog implements UninstallerViewIF
{
	private UninstallerController controller;
	/**
	 * Set only by dismiss; if the shell is closed another way, open returns whatever this held,
	 * which is null for a dialog never dismissed.
	 */
	protected UninstallerStatus result;
	protected Shell shell;
	private Button removeButton;
	private Button cancelButton;
	private Label progressLabel;
	private ProgressBar progressBar;
	/**
	 * Create the dialog.
	 */
	public UninstallerDialog(Shell parent, int style) 
	{
		super(parent, style);
		setText(Internationalization.__("Uninstall"));
		// Created before any widgets exist, so the controller must not touch the view's widgets
		// until open has run createContents.
		controller = new UninstallerController(this);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public UninstallerStatus open() 
	{
		createContents();
		shell.layout();
		// pack sizes the shell to its children's preferred sizes, so the window width follows from
		// the 400 pixel description edge below plus margins.
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		// This nested event loop keeps open blocking its caller while events are still dispatched,
		// including the button presses that lead to dismiss.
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
	private void createContents() 
	{
		shell = new Shell(getParent(), getStyle());
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Label iconLabel = new Label(shell, SWT.NONE);
		FormData fd_iconLabel = new FormData();
		fd_iconLabel.top = new FormAttachment(0, 10);
		fd_iconLabel.left = new FormAttachment(0, 10);
		iconLabel.setLayoutData(fd_iconLabel);
		iconLabel.setImage(IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kLogoSmall));
		
		Label descriptionLabel = new Label(shell, SWT.WRAP);
		descriptionLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kRegularSize12Pt, SWT.NORMAL));
		FormData fd_descriptionLabel = new FormData();
		fd_descriptionLabel.top = new FormAttachment(0, 10);
		// The right edge is fixed 400 pixels from the shell's left, which gives the wrapping text
		// a bounded width instead of one long line.
		fd_descriptionLabel.right = new FormAttachment(0, 400);
		fd_descriptionLabel.left = new FormAttachment(iconLabel, 10);
		descriptionLabel.setLayoutData(fd_descriptionLabel);
		
		Label padLabel = new Label(shell, SWT.NONE);
		FormData fd_padLabel = new FormData();
		// An empty filler runs from the description to 10 pixels inside the right edge, so the
		// packed shell keeps a margin beside the text.
		fd_padLabel.left = new FormAttachment(descriptionLabel);
		fd_padLabel.right = new FormAttachment(100, -10);
		padLabel.setLayoutData(fd_padLabel);
		
		String uninstallDescription = MessageFormat.format(Internationalization.__("This utility uninstalls {0}.  It will remove all of your saved backup sets, preferences and log files.  Your backup data will not be removed."), VendorProperties.getAppTitle());
		descriptionLabel.setText(uninstallDescription);
		
		progressLabel = new Label(shell, SWT.NONE);
		FormData fd_progressLabel = new FormData();
		fd_progressLabel.left = new FormAttachment(0, 10);
		fd_progressLabel.right = new FormAttachment(100, -10);
		fd_progressLabel.top = new FormAttachment(iconLabel, 10);
		progressLabel.setLayoutData(fd_progressLabel);
		
		progressBar = new ProgressBar(shell, SWT.NONE);
		FormData fd_progressBar = new FormData();
		fd_progressBar.top = new FormAttachment(progressLabel, 10);
		fd_progressBar.left = new FormAttachment(0, 10);
		fd_progressBar.right = new FormAttachment(100, -10);
		progressBar.setLayoutData(fd_progressBar);
		progressBar.setMinimum(0);
		// The range is 0 to 100, so setProgressNumber(50) shows the bar half full.
		progressBar.setMaximum(100);
		
		removeButton = new Button(shell, SWT.NONE);
		removeButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.removePressed();
			}
		});
		FormData fd_removeButton = new FormData();
		fd_removeButton.top = new FormAttachment(progressBar, 10);
		fd_removeButton.right = new FormAttachment(100, -10);
		removeButton.setLayoutData(fd_removeButton);
		removeButton.setText(Internationalization.__("Remove"));
		
		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.cancelPressed();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(progressBar, 10);
		// Cancel sits 2 pixels left of Remove, and both sit 10 pixels below the bar.
		fd_cancelButton.right = new FormAttachment(removeButton, -2);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Internationalization.__("Cancel"));
	}

	public void setProgressNumber(int progress) 
	{
		progressBar.setSelection(progress);
	}

	public void setProgressText(String progressText) 
	{
		progressLabel.setText(progressText);
		
	}

	public void setModel(UninstallerModel uninstallerModel) 
	{
		controller.setModel(uninstallerModel);
		
	}

	public void dismiss(UninstallerStatus dismissCode) 
	{
		// The code is stored before closing so that it is in place when the loop in open sees the
		// disposed shell and returns it.
		result = dismissCode;
		// Guards against the shell already being gone, for example after the user has closed the
		// window.
		if (!shell.isDisposed())
			shell.close();
	}

	public void enableCancelButton(boolean enabled) 
	{
		cancelButton.setEnabled(enabled);
	}

	public void enableRemoveButton(boolean enabled) 
	{
		removeButton.setEnabled(enabled);
	}

	public void setInfoText(String string) 
	{
		// This info is not shown to users
		
	}
}
