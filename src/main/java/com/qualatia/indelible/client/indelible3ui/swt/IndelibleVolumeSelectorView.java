/*
 * Shows a modal dialog listing the model's volumes and returns the model's selected volume once
 * the dialog closes. open builds the widgets, fills the list in the same order as the volumes
 * array so a list row index is also an array index, then runs the event loop until the shell is
 * disposed. Select writes the chosen descriptor into the model and closes; Cancel closes without
 * touching it. setModel must be called before open.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.executor.IndelibleVolumeDescriptor;
import com.qualatia.indelible.client.indelible3ui.IndelibleVolumeSelectorModel;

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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Lists the Indelible server volumes of its model; Select makes the chosen one the model's
 * selected volume.  open() returns when the dialog closes.
 */
public class IndelibleVolumeSelectorView extends Dialog
{
	protected Shell shell;
	protected List volumeList;
	protected Button selectButton;
	protected IndelibleVolumeSelectorModel model;
	/**
	 * This starts empty and is replaced in open; selectPressed indexes it with the list's
	 * selection index.
	 */
	protected IndelibleVolumeDescriptor [] volumes = new IndelibleVolumeDescriptor[0];

	public IndelibleVolumeSelectorView(Shell parent, int style)
	{
		super(parent, style);
		setText(__("Select Volume"));
	}

	public void setModel(IndelibleVolumeSelectorModel model)
	{
		this.model = model;
	}

	public Object open()
	{
		createContents();
		volumes = model.getVolumes();
		for (int curVolumeNum = 0; curVolumeNum < volumes.length; curVolumeNum++)
		{
			volumeList.add(volumes[curVolumeNum].toString());
			// Matching compares toString text, and String.valueOf turns a null selected volume
			// into "null" instead of throwing.
			if (volumes[curVolumeNum].toString().equals(String.valueOf(model.getSelectedVolume())))
				volumeList.select(curVolumeNum);
		}
		// Select starts disabled when no row was preselected, and the list listener keeps it in
		// step, so selectPressed only runs with an index of 0 or more.
		selectButton.setEnabled(volumeList.getSelectionIndex() >= 0);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		// After Cancel or closing the window, this is whatever volume the model held before open.
		return model.getSelectedVolume();
	}

	protected void selectPressed()
	{
		// An index of -1 would throw here, which the button's enabled state prevents.
		model.setSelectedVolume(volumes[volumeList.getSelectionIndex()]);
		shell.dispose();
	}

	protected void createContents()
	{
		shell = new Shell(getParent(), getStyle() | SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(400, 300);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		Label volumesLabel = new Label(shell, SWT.NONE);
		FormData fd_volumesLabel = new FormData();
		fd_volumesLabel.top = new FormAttachment(0, 10);
		fd_volumesLabel.left = new FormAttachment(0, 10);
		volumesLabel.setLayoutData(fd_volumesLabel);
		volumesLabel.setText(__("Volumes:"));

		selectButton = new Button(shell, SWT.NONE);
		selectButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selectPressed();
			}
		});
		FormData fd_selectButton = new FormData();
		fd_selectButton.bottom = new FormAttachment(100, -6);
		fd_selectButton.right = new FormAttachment(100, -6);
		selectButton.setLayoutData(fd_selectButton);
		selectButton.setText(__("Select"));

		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				shell.dispose();
			}
		});
		FormData fd_cancelButton = new FormData();
		// Cancel sits level with Select, 6 pixels to its left.
		fd_cancelButton.top = new FormAttachment(selectButton, 0, SWT.TOP);
		fd_cancelButton.right = new FormAttachment(selectButton, -6);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(__("Cancel"));

		volumeList = new List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		volumeList.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selectButton.setEnabled(volumeList.getSelectionIndex() >= 0);
			}
		});
		FormData fd_volumeList = new FormData();
		fd_volumeList.top = new FormAttachment(volumesLabel, 6);
		fd_volumeList.left = new FormAttachment(0, 10);
		fd_volumeList.right = new FormAttachment(100, -10);
		// The list stretches between the label and the buttons as the shell resizes.
		fd_volumeList.bottom = new FormAttachment(selectButton, -6);
		volumeList.setLayoutData(fd_volumeList);
	}
}
