/*
 * Panel for choosing a backup server volume. A captioned row shows the current volume name beside
 * a Select button, and below it two red messages report an unavailable volume or that no servers
 * were found. Presses of the button go to an IndelibleBackupServerSelectorController created with
 * this view. setModel hands the model to that controller. The show methods and setVolumeName only
 * toggle or fill the labels.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.IndelibleBackupServerSelectorController;
import com.qualatia.indelible.client.indelible3ui.IndelibleBackupServerSelectorModel;
import com.qualatia.indelible.client.indelible3ui.IndelibleBackupServerSelectorViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class IndelibleBackupServerSelectorView extends Composite implements
		IndelibleBackupServerSelectorViewIF 
{
	private IndelibleBackupServerSelectorModel model;
	private IndelibleBackupServerSelectorController controller;
	
	private Label noServersFoundLabel;
	private Label volumeNotAvailableLabel;
	private Label volumeNameDisplayLabel;
	private Button selectButton;
	
	public IndelibleBackupServerSelectorView(Composite parent, int style)
	{
		super(parent, style);
		// The controller is bound to this view at construction but has no model until setModel is
		// called.
		controller = new IndelibleBackupServerSelectorController(this);
		setLayout(new FormLayout());
		
		Label lblNewLabel = new Label(this, SWT.NONE);
		FormData fd_lblNewLabel = new FormData();
		fd_lblNewLabel.top = new FormAttachment(0, 23);
		fd_lblNewLabel.left = new FormAttachment(0, 10);
		lblNewLabel.setLayoutData(fd_lblNewLabel);
		lblNewLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		lblNewLabel.setText(Internationalization.__("Indelible Volume:"));
		
		selectButton = new Button(this, SWT.NONE);
		selectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				controller.selectBackupServerButtonPressed();
			}
		});
		FormData fd_selectButton = new FormData();
		// The button's top sits 4 pixels above the caption's top, pinned 10 pixels from the right
		// edge.
		fd_selectButton.top = new FormAttachment(lblNewLabel, -4, SWT.TOP);
		fd_selectButton.right = new FormAttachment(100, -10);
		selectButton.setLayoutData(fd_selectButton);
		selectButton.setText(Internationalization.__("Select"));
		
		volumeNameDisplayLabel = new Label(this, SWT.NONE);
		FormData fd_volumeNameDisplayLabel = new FormData();
		// The volume name stretches from the caption's right edge to the Select button's left edge
		// and shares the caption's top.
		fd_volumeNameDisplayLabel.right = new FormAttachment(selectButton);
		fd_volumeNameDisplayLabel.top = new FormAttachment(lblNewLabel, 0, SWT.TOP);
		fd_volumeNameDisplayLabel.left = new FormAttachment(lblNewLabel);
		volumeNameDisplayLabel.setLayoutData(fd_volumeNameDisplayLabel);
		volumeNameDisplayLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		// This text shows until setVolumeName replaces it.
		volumeNameDisplayLabel.setText(Internationalization.__("New Label"));
		
				volumeNotAvailableLabel = new Label(this, SWT.NONE);
				// Both message labels use red text and the 13-point font and are visible when
				// created, until the show methods hide them.
				volumeNotAvailableLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
				volumeNotAvailableLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
				FormData fd_volumeNotAvailableLabel = new FormData();
				// Placed 6 pixels below the caption and left-aligned with it.
				fd_volumeNotAvailableLabel.top = new FormAttachment(lblNewLabel, 6);
				fd_volumeNotAvailableLabel.left = new FormAttachment(lblNewLabel, 0, SWT.LEFT);
				volumeNotAvailableLabel.setLayoutData(fd_volumeNotAvailableLabel);
				volumeNotAvailableLabel.setText(Internationalization.__("Volume not available"));
		
		noServersFoundLabel = new Label(this, SWT.NONE);
		noServersFoundLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		noServersFoundLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		FormData fd_noServersFoundLabel = new FormData();
		// Chained 6 pixels below the volume message; FormLayout still places hidden controls, so
		// this line keeps its position when that message is hidden.
		fd_noServersFoundLabel.top = new FormAttachment(volumeNotAvailableLabel, 6);
		fd_noServersFoundLabel.left = new FormAttachment(lblNewLabel, 0, SWT.LEFT);
		noServersFoundLabel.setLayoutData(fd_noServersFoundLabel);
		noServersFoundLabel.setText(Internationalization.__("No servers found"));
	}

	/**
	 * Left empty so SWT permits this Composite subclass.
	 */
	@Override
	protected void checkSubclass() 
	{
	}

	/**
	 * Keeps the model in this view as well as passing it to the controller.
	 */
	public void setModel(IndelibleBackupServerSelectorModel model) 
	{
		this.model = model;
		controller.setModel(model);
	}

	@Override
	public void showVolumeNotAvailableMessage(boolean show) 
	{
		// Changes visibility only and asks for no relayout; the space stays reserved while hidden.
		volumeNotAvailableLabel.setVisible(show);
	}

	@Override
	public void showNoServersFoundMessage(boolean show) 
	{
		noServersFoundLabel.setVisible(show);
	}
	
	public void setVolumeName(String volumeName)
	{
		// SWT's Label.setText rejects null, so callers must pass a string.
		volumeNameDisplayLabel.setText(volumeName);
	}
}
