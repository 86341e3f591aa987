/*
 * Builds and runs an SWT burn-setup dialog that acts as a passive view for a BurnSetupController.
 * Each widget listener forwards its event to one controller method, and the controller pushes
 * state back through the BurnSetupViewIF setters. The constructor builds every widget and lays out
 * the shell before it creates the controller with this view. open() then pumps events until the
 * shell is disposed and returns whatever dismiss() stored. The device area swaps between a combo
 * and a "no devices" label on a StackLayout, and the advanced panel collapses by changing its
 * bottom attachment.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.BurnSetupController;
import com.qualatia.indelible.client.indelible3ui.BurnSetupModel;
import com.qualatia.indelible.client.indelible3ui.BurnSetupViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.DisclosureButton;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BurnSetupDialog extends Dialog implements BurnSetupViewIF {

	protected Shell shell;
	/**
	 * Assigned only at the end of the constructor; the listeners read it when an event fires, and
	 * events are dispatched later in open(), so they see it set.
	 */
	private BurnSetupController controller;
	private Button burnButton;
	private Button cancelButton;
	private Button ejectButton;
	private Label statusTextLabel;
	private Button mountAfterBurnButton;
	private Button ejectAfterBurnButton;
	private Button verifyBurnedDataButton;
	private Combo burnDeviceCombo;
	private Combo speedMultiplesCombo;
	private DisclosureButton disclosureButton;

	private Composite advancedOptionsPanel;
	/**
	 * Kept as a field so showAdvancedOptions can move the panel's bottom edge and collapse or
	 * expand it.
	 */
	private FormData fd_advancedOptionsPanel;
	private Label executingNameDisplayLabel;
	private Label volumeNameLabel;
	private Composite burnDeviceComposite;
	private Label noBurnDevicesAvailableLabel;
	/**
	 * Shows one child of burnDeviceComposite at a time: burnDeviceCombo or
	 * noBurnDevicesAvailableComposite.
	 */
	private StackLayout sl_burnDeviceComposite;
	private Composite noBurnDevicesAvailableComposite;

	/**
	 * Set only by dismiss(); if the shell is closed any other way, open() returns null.
	 */
	protected BurnSetupViewResult result;

	/**
	 * Size of the expanded panel after the first layout: 500 wide (left 0 to right 500) and 170
	 * high (top 169 to bottom 339).
	 */
	private Point advancedOptionsSize;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public BurnSetupDialog(Shell parent, int style) {
		super(parent, style);
		setText(Internationalization.__("SWT Dialog")); //$NON-NLS-1$
		createContents();
		// New SWT controls have size 0,0 until laid out, so the layout must run before the panel
		// size is read.
		shell.layout();
		advancedOptionsSize = advancedOptionsPanel.getSize();
		// Created last so every widget field is already set if the controller calls back into the
		// view.
		controller = new BurnSetupController(this);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public BurnSetupViewResult open() {
		// Blocks the caller in a local event loop; dismiss() closes the shell, which disposes it
		// and ends the loop.
		shell.open();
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
		// The style passed to the constructor, such as modality flags, is applied to this shell.
		shell = new Shell(getParent(), getStyle());
		shell.setSize(500, 400);
		shell.setText(getText());
		// Most children use FormAttachment(0, n), which fixes an edge n pixels from the shell's
		// top or left instead of scaling with its size.
		shell.setLayout(new FormLayout());

		Label burnIconLabel = new Label(shell, SWT.NONE);
		FormData fd_burnIconLabel = new FormData();
		fd_burnIconLabel.top = new FormAttachment(0, 15);
		fd_burnIconLabel.left = new FormAttachment(0, 24);
		burnIconLabel.setLayoutData(fd_burnIconLabel);
		burnIconLabel.setImage(IndelibleSWTResources.getSWTImage(IndelibleSWTResources.ImageIdentifier.kBurnIcon));

		Label burnDiscLabel = new Label(shell, SWT.NONE);
		FormData fd_burnDiscLabel = new FormData();
		// Attaches to the icon's right edge plus 3 pixels, so the text follows the icon's width.
		fd_burnDiscLabel.left = new FormAttachment(burnIconLabel, 3);
		fd_burnDiscLabel.top = new FormAttachment(0, 15);
		burnDiscLabel.setLayoutData(fd_burnDiscLabel);
		burnDiscLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		burnDiscLabel.setText(Internationalization.__("Burn Disc In:")); //$NON-NLS-1$

		burnDeviceComposite = new Composite(shell, SWT.NONE);
		FormData fd_burnDeviceComposite = new FormData();
		// The composite stretches from the label's right edge to the disclosure button, and from
		// y=13 to y=38, which makes it 25 pixels high.
		fd_burnDeviceComposite.left = new FormAttachment(burnDiscLabel);
		fd_burnDeviceComposite.bottom = new FormAttachment(0, 38);
		fd_burnDeviceComposite.top = new FormAttachment(0, 13);
		burnDeviceComposite.setLayoutData(fd_burnDeviceComposite);
		
		sl_burnDeviceComposite = new StackLayout();
		burnDeviceComposite.setLayout(sl_burnDeviceComposite);
		
		burnDeviceCombo = new Combo(burnDeviceComposite, SWT.READ_ONLY);
		
		burnDeviceCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.driveSelected();
			}
		});
		// The combo starts on top; showNoBurnDevicesAvailable swaps it with the message panel.
		sl_burnDeviceComposite.topControl = burnDeviceCombo;
		// Placeholder item so the combo has a selection until setBurnDevices replaces the list.
		burnDeviceCombo.setItems(new String[] {"CD/DVD 0"});
		burnDeviceCombo.select(0);

		disclosureButton = new DisclosureButton(shell, SWT.NONE);
		// Set here because the attachment refers to disclosureButton, which exists only from the
		// line above.
		fd_burnDeviceComposite.right = new FormAttachment(disclosureButton);
		disclosureButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.showAdvancedOptionsPressed();
			}
		});
		FormData fd_disclosureButton = new FormData();
		fd_disclosureButton.right = new FormAttachment(100, -6);
		// Centres the button vertically on the device row instead of fixing a y offset.
		fd_disclosureButton.bottom = new FormAttachment(burnDeviceComposite, 0, SWT.CENTER);
		
		// Second stack child. It has no layout, so its label is placed by hand with setLocation
		// and setSize.
		noBurnDevicesAvailableComposite = new Composite(burnDeviceComposite, SWT.NONE);
		
		noBurnDevicesAvailableLabel = new Label(noBurnDevicesAvailableComposite, SWT.NONE);
		noBurnDevicesAvailableLabel.setLocation(0, 2);
		noBurnDevicesAvailableLabel.setSize(260, 25);
		noBurnDevicesAvailableLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		noBurnDevicesAvailableLabel.setText(Internationalization.__("No burn devices available"));
		disclosureButton.setLayoutData(fd_disclosureButton);

		statusTextLabel = new Label(shell, SWT.NONE);
		FormData fd_statusTextLabel = new FormData();
		// Fixed box 94..464 by 48..76. The placeholder text is replaced through setStatusText.
		fd_statusTextLabel.bottom = new FormAttachment(0, 76);
		fd_statusTextLabel.right = new FormAttachment(0, 464);
		fd_statusTextLabel.top = new FormAttachment(0, 48);
		fd_statusTextLabel.left = new FormAttachment(0, 94);
		statusTextLabel.setLayoutData(fd_statusTextLabel);
		statusTextLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kSmallSize11Pt, SWT.NONE));
		statusTextLabel.setText(Internationalization.__("New Label")); //$NON-NLS-1$

		Label lblBackupExecuting = new Label(shell, SWT.NONE);
		FormData fd_lblBackupExecuting = new FormData();
		fd_lblBackupExecuting.top = new FormAttachment(0, 95);
		fd_lblBackupExecuting.left = new FormAttachment(0, 48);
		lblBackupExecuting.setLayoutData(fd_lblBackupExecuting);
		lblBackupExecuting.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kSmallSize11Pt, SWT.NONE));
		lblBackupExecuting.setText(Internationalization.__("Backup executing:")); //$NON-NLS-1$

		// SWT.WRAP lets a long backup name wrap inside its fixed box of 154..484 by 95..123
		// instead of running past the right edge.
		executingNameDisplayLabel = new Label(shell, SWT.WRAP);
		FormData fd_executingNameDisplayLabel = new FormData();
		fd_executingNameDisplayLabel.bottom = new FormAttachment(0, 123);
		fd_executingNameDisplayLabel.right = new FormAttachment(0, 484);
		fd_executingNameDisplayLabel.top = new FormAttachment(0, 95);
		fd_executingNameDisplayLabel.left = new FormAttachment(0, 154);
		executingNameDisplayLabel.setLayoutData(fd_executingNameDisplayLabel);
		executingNameDisplayLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kSmallSize11Pt, SWT.NONE));
		// Placeholder text until setExecutingBackupNameText is called.
		executingNameDisplayLabel.setText(Internationalization.__("New Labelaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa")); //$NON-NLS-1$

		Label lblNewLabel_4 = new Label(shell, SWT.NONE);
		FormData fd_lblNewLabel_4 = new FormData();
		fd_lblNewLabel_4.top = new FormAttachment(0, 135);
		fd_lblNewLabel_4.left = new FormAttachment(0, 24);
		lblNewLabel_4.setLayoutData(fd_lblNewLabel_4);
		lblNewLabel_4.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kSmallSize11Pt, SWT.NONE));
		lblNewLabel_4.setText(Internationalization.__("Volume will be named:")); //$NON-NLS-1$

		volumeNameLabel = new Label(shell, SWT.WRAP);
		FormData fd_volumeNameLabel = new FormData();
		fd_volumeNameLabel.bottom = new FormAttachment(0, 167);
		fd_volumeNameLabel.right = new FormAttachment(0, 490);
		fd_volumeNameLabel.top = new FormAttachment(0, 135);
		fd_volumeNameLabel.left = new FormAttachment(0, 154);
		volumeNameLabel.setLayoutData(fd_volumeNameLabel);
		volumeNameLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kSmallSize11Pt, SWT.NONE));
		// Placeholder until setNewVolumeNameText. The wrapping box is 154..490 by 135..167.
		volumeNameLabel.setText("0123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890"); //$NON-NLS-1$

		advancedOptionsPanel = new Composite(shell, SWT.NONE);
		advancedOptionsPanel.setLayout(new FormLayout());
		fd_advancedOptionsPanel = new FormData();
		// Starts expanded. 339 matches showAdvancedOptions(true); 169 equals the top, which gives
		// zero height when collapsed.
		fd_advancedOptionsPanel.bottom = new FormAttachment(0, 339);
		fd_advancedOptionsPanel.right = new FormAttachment(0, 500);
		fd_advancedOptionsPanel.top = new FormAttachment(0, 169);
		fd_advancedOptionsPanel.left = new FormAttachment(0);
		advancedOptionsPanel.setLayoutData(fd_advancedOptionsPanel);

		Label burnOptionsLabel = new Label(advancedOptionsPanel, SWT.NONE);
		FormData fd_burnOptionsLabel = new FormData();
		fd_burnOptionsLabel.top = new FormAttachment(0, 10);
		burnOptionsLabel.setLayoutData(fd_burnOptionsLabel);
		burnOptionsLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		burnOptionsLabel.setText(Internationalization.__("Burn Options")); //$NON-NLS-1$

		Label line1Label = new Label(advancedOptionsPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Right-aligns the heading 3 pixels before the separator's left edge, so the text ends
		// just where the line begins.
		fd_burnOptionsLabel.right = new FormAttachment(line1Label, -3);
		FormData fd_line1Label = new FormData();
		fd_line1Label.right = new FormAttachment(0, 484);
		fd_line1Label.top = new FormAttachment(0, 20);
		fd_line1Label.left = new FormAttachment(0, 195);
		line1Label.setLayoutData(fd_line1Label);

		Label speedLabel = new Label(advancedOptionsPanel, SWT.NONE);
		FormData fd_speedLabel = new FormData();
		// Right edge fixed at 160, so the label text ends there and the combo starts just after
		// it.
		fd_speedLabel.right = new FormAttachment(0, 160);
		fd_speedLabel.top = new FormAttachment(0, 33);
		speedLabel.setLayoutData(fd_speedLabel);
		speedLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		speedLabel.setText(Internationalization.__("Speed:")); //$NON-NLS-1$

		speedMultiplesCombo = new Combo(advancedOptionsPanel, SWT.READ_ONLY);
		FormData fd_speedMultiplesCombo = new FormData();
		fd_speedMultiplesCombo.left = new FormAttachment(speedLabel);
		fd_speedMultiplesCombo.top = new FormAttachment(0, 33);
		speedMultiplesCombo.setLayoutData(fd_speedMultiplesCombo);
		speedMultiplesCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.speedSelected();
			}	
		});
		// Index 0 is "Maximum Possible", followed by fixed multiples. setSpeedMultiples may
		// replace this list, and the indices exchanged with the controller refer to the current
		// list.
		speedMultiplesCombo.setItems(new String[] {Internationalization.__("Maximum Possible"), Internationalization.__("1x"), Internationalization.__("2x"), Internationalization.__("4x"), Internationalization.__("6x"), 
				Internationalization.__("8x"), Internationalization.__("10x"), Internationalization.__("12x"), Internationalization.__("16x"), Internationalization.__("20x"), Internationalization.__("24x"), 
				Internationalization.__("32x"), Internationalization.__("36x"), Internationalization.__("40x")}); //$NON-NLS-1$
		speedMultiplesCombo.select(0);

		Label line2Label = new Label(advancedOptionsPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
		FormData fd_line2Label = new FormData();
		fd_line2Label.right = new FormAttachment(0, 484);
		fd_line2Label.top = new FormAttachment(0, 80);
		fd_line2Label.left = new FormAttachment(0, 195);
		line2Label.setLayoutData(fd_line2Label);

		Label lblNewLabel_8 = new Label(advancedOptionsPanel, SWT.NONE);
		FormData fd_afterBurningLabel = new FormData();
		// Same pattern as the first heading: the text ends 3 pixels before the second separator.
		fd_afterBurningLabel.right = new FormAttachment(line2Label, -3);
		fd_afterBurningLabel.top = new FormAttachment(0, 72);
		lblNewLabel_8.setLayoutData(fd_afterBurningLabel);
		lblNewLabel_8.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		lblNewLabel_8.setText(Internationalization.__("After Burning")); //$NON-NLS-1$

		verifyBurnedDataButton = new Button(advancedOptionsPanel, SWT.CHECK);
		FormData fd_verifyBurnedDataButton = new FormData();
		fd_verifyBurnedDataButton.top = new FormAttachment(0, 95);
		fd_verifyBurnedDataButton.left = new FormAttachment(0, 130);
		verifyBurnedDataButton.setLayoutData(fd_verifyBurnedDataButton);
		verifyBurnedDataButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.verifyPressed();
			}
		});
		verifyBurnedDataButton.setText(Internationalization.__("Verify Burned data")); //$NON-NLS-1$

		// Both radio buttons share advancedOptionsPanel, so clicking one clears the other. A
		// programmatic setSelection() does not clear the sibling, so setEjectAfterBurn() sets
		// both buttons.
		ejectAfterBurnButton = new Button(advancedOptionsPanel, SWT.RADIO);
		FormData fd_ejectAfterBurnButton = new FormData();
		fd_ejectAfterBurnButton.top = new FormAttachment(0, 119);
		fd_ejectAfterBurnButton.left = new FormAttachment(0, 130);
		ejectAfterBurnButton.setLayoutData(fd_ejectAfterBurnButton);
		ejectAfterBurnButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.ejectAfterBurnSelected();
			}
		});
		ejectAfterBurnButton.setText(Internationalization.__("Eject disc")); //$NON-NLS-1$

		mountAfterBurnButton = new Button(advancedOptionsPanel, SWT.RADIO);
		FormData fd_mountAfterBurnButton = new FormData();
		// Placed 20 pixels to the right of the eject radio, so the pair stays together whatever
		// the eject label's width.
		fd_mountAfterBurnButton.left = new FormAttachment(ejectAfterBurnButton, 20);
		fd_mountAfterBurnButton.top = new FormAttachment(0, 119);
		mountAfterBurnButton.setLayoutData(fd_mountAfterBurnButton);
		mountAfterBurnButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.mountAfterBurnSelected();
			}
		});
		mountAfterBurnButton.setText(Internationalization.__("Mount on Desktop")); //$NON-NLS-1$

		burnButton = new Button(shell, SWT.NONE);
		burnButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.burnPressed();
			}
		});
		FormData fd_burnButton = new FormData();
		// Attached 5 pixels below the advanced panel, so the bottom buttons move up when the panel
		// collapses to zero height.
		fd_burnButton.top = new FormAttachment(advancedOptionsPanel, 5);
		fd_burnButton.right = new FormAttachment(100, -10);
		burnButton.setLayoutData(fd_burnButton);
		burnButton.setText(Internationalization.__("Burn")); //$NON-NLS-1$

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
		// 10 pixels to the left of the Burn button's left edge.
		fd_cancelButton.right = new FormAttachment(burnButton, -10, SWT.LEFT);
		fd_cancelButton.top = new FormAttachment(advancedOptionsPanel, 5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText(Internationalization.__("Cancel")); //$NON-NLS-1$

		ejectButton = new Button(shell, SWT.NONE);
		ejectButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.ejectPressed();
			}
		});
		FormData fd_ejectButton = new FormData();
		fd_ejectButton.top = new FormAttachment(advancedOptionsPanel, 5);
		// 155 pixels to the left of Cancel's left edge, which sets Eject apart from the Cancel and
		// Burn pair.
		fd_ejectButton.right = new FormAttachment(cancelButton, -155, SWT.LEFT);
		ejectButton.setLayoutData(fd_ejectButton);
		ejectButton.setText(Internationalization.__("Eject")); //$NON-NLS-1$
	}

	@Override
	public void enableBurnButton(boolean enable) 
	{
		burnButton.setEnabled(enable);
	}

	@Override
	public void setBurnDevices(String[] burnDeviceNames) 
	{
		// setItems replaces the whole list and leaves nothing selected, so
		// getSelectedBurnDeviceNum returns -1 until setSelectedBurnDevice or a user click selects
		// an item.
		burnDeviceCombo.setItems(burnDeviceNames);
	}

	@Override
	public int getSelectedBurnDeviceNum() 
	{
		// Returns -1 when no item is selected, for example right after setBurnDevices.
		return burnDeviceCombo.getSelectionIndex();
	}

	@Override
	public void setSelectedBurnDevice(String burnDeviceName) 
	{
		// Linear search for an exact string match; the first match wins when names repeat. If
		// nothing matches, or the name is null, the current selection is left unchanged.
		for (int curIndexNum = 0; curIndexNum < burnDeviceCombo.getItemCount(); curIndexNum ++)
		{
			if (burnDeviceCombo.getItem(curIndexNum).equals(burnDeviceName))
			{
				burnDeviceCombo.select(curIndexNum);
				break;
			}
		}
	}

	@Override
	public void enableEjectButton(boolean enable) 
	{
		ejectButton.setEnabled(enable);
	}

	@Override
	public void setEjectButtonText(String buttonText) 
	{
		ejectButton.setText(buttonText);
	}

	@Override
	public void enableMountOnDesktopButton(boolean enable)
	{
		mountAfterBurnButton.setEnabled(enable);
	}

	@Override
	public void setStatusText(String text) 
	{
		statusTextLabel.setText(text);
	}

	@Override
	public void setModel(BurnSetupModel model) 
	{
		controller.setModel(model);
	}

	@Override
	public void dismiss(BurnSetupViewResult dismissCode) 
	{
		// Stored before closing so the loop in open() returns it. close() disposes the shell, and
		// the controller is disconnected after that.
		this.result = dismissCode;
		shell.close();
		controller.disconnect();
	}

	@Override
	public void setVerifyAfterBurn(boolean set) 
	{
		verifyBurnedDataButton.setSelection(set);
	}

	@Override
	public void setEjectAfterBurn(boolean set) 
	{
		ejectAfterBurnButton.setSelection(set);
		mountAfterBurnButton.setSelection(!set);
	}

	@Override
	public boolean getVerifyButtonSelected() 
	{
		return verifyBurnedDataButton.getSelection();
	}

	@Override
	public void setSpeedMultiples(String[] speedMultiples) 
	{
		// A null or empty list empties and disables the combo. A later non-empty list does not
		// re-enable it, so enableSpeedSelector(true) is needed, and setItems also clears the
		// selection until setSelectedSpeedMultipleIndex is called.
		if (speedMultiples != null && speedMultiples.length > 0)
			speedMultiplesCombo.setItems(speedMultiples);
		else
		{
			speedMultiplesCombo.setItems(new String[0]);
			speedMultiplesCombo.setEnabled(false);
		}
	}

	@Override
	public void setSelectedSpeedMultipleIndex(int selectedSpeedMultipleIndex) 
	{
		// Combo.select ignores an index outside the current item range and keeps the old
		// selection.
		speedMultiplesCombo.select(selectedSpeedMultipleIndex);

	}

	@Override
	public int getSelectedSpeedMultipleIndex() 
	{
		return speedMultiplesCombo.getSelectionIndex();
	}

	@Override
	public void enableSpeedSelector(boolean enable) 
	{
		speedMultiplesCombo.setEnabled(enable);
	}

	@Override
	public void showAdvancedOptions(boolean show) 
	{
		// Expanded, the panel is 170 pixels high (169 to 339). Collapsed, the bottom equals the
		// top at 169, so the height is 0 and the buttons attached below it move up.
		if (show)
		{
			fd_advancedOptionsPanel.bottom = new FormAttachment(0, 339);
		}
		else
		{
			fd_advancedOptionsPanel.bottom = new FormAttachment(0, 169);
		}
		// layout applies the new attachment first, then pack resizes the shell to its new
		// preferred size, so the window grows or shrinks with the panel.
		shell.layout();
		shell.pack();
	}

	@Override
	public void setExecutingBackupNameText(String executingBackupName) 
	{
		executingNameDisplayLabel.setText(executingBackupName);
	}

	@Override
	public void setNewVolumeNameText(String newVolumeName) 
	{
		volumeNameLabel.setText(newVolumeName);

	}

	@Override
	public void showNoBurnDevicesAvailable(boolean show) 
	{
		if (show)
			sl_burnDeviceComposite.topControl = noBurnDevicesAvailableComposite;
		else
			sl_burnDeviceComposite.topControl = burnDeviceCombo;
		// StackLayout shows its new topControl only after the composite is laid out again.
		burnDeviceComposite.layout();
	}
	
	
}
