/*
 * Shows the chosen cloud volume's name between a caption and a Select button, with two red message
 * labels stacked underneath, and leaves all decisions to an
 * IndelibleBackupServerSelectorController. The Select button's listener and setModel call into
 * that controller, while setVolumeName and the two show methods are the interface calls that
 * change what the panel shows. Every widget is placed with FormLayout relative to the caption, so
 * moving the caption moves the whole group.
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

/**
 * The Indelible Cloud panel of the destination selector: the chosen cloud volume and a Select
 * button, laid out as IndelibleBackupServerSelectorView.
 */
public class IndelibleCloudSelectorView extends Composite implements IndelibleBackupServerSelectorViewIF
{
	private IndelibleBackupServerSelectorController controller;
	private Label noServersFoundLabel;
	private Label volumeNotAvailableLabel;
	private Label volumeNameDisplayLabel;

	public IndelibleCloudSelectorView(Composite parent, int style)
	{
		super(parent, style);
		// The controller is made before any label exists, so the label fields are still null here;
		// the view's update methods work only once the constructor has finished.
		controller = new IndelibleBackupServerSelectorController(this);
		setLayout(new FormLayout());

		Label cloudVolumeLabel = new Label(this, SWT.NONE);
		FormData fd_cloudVolumeLabel = new FormData();
		// The caption is the anchor for the layout: 23 pixels from the top and 10 from the left.
		fd_cloudVolumeLabel.top = new FormAttachment(0, 23);
		fd_cloudVolumeLabel.left = new FormAttachment(0, 10);
		cloudVolumeLabel.setLayoutData(fd_cloudVolumeLabel);
		cloudVolumeLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		cloudVolumeLabel.setText(Internationalization.__("Indelible Cloud Volume:"));

		Button selectButton = new Button(this, SWT.NONE);
		selectButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				controller.selectBackupServerButtonPressed();
			}
		});
		FormData fd_selectButton = new FormData();
		// The button's top sits 4 pixels above the caption's top, and its right edge is 10 pixels
		// in from the panel's right edge.
		fd_selectButton.top = new FormAttachment(cloudVolumeLabel, -4, SWT.TOP);
		fd_selectButton.right = new FormAttachment(100, -10);
		selectButton.setLayoutData(fd_selectButton);
		selectButton.setText(Internationalization.__("Select"));

		volumeNameDisplayLabel = new Label(this, SWT.NONE);
		FormData fd_volumeNameDisplayLabel = new FormData();
		// The name label spans from the caption's right edge to the button's left edge, so its
		// width is fixed by those two and long names are cut off.
		fd_volumeNameDisplayLabel.right = new FormAttachment(selectButton);
		fd_volumeNameDisplayLabel.top = new FormAttachment(cloudVolumeLabel, 0, SWT.TOP);
		fd_volumeNameDisplayLabel.left = new FormAttachment(cloudVolumeLabel);
		volumeNameDisplayLabel.setLayoutData(fd_volumeNameDisplayLabel);
		// No text is set here, so the name stays empty until setVolumeName is called.
		volumeNameDisplayLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));

		volumeNotAvailableLabel = new Label(this, SWT.NONE);
		volumeNotAvailableLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		volumeNotAvailableLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		FormData fd_volumeNotAvailableLabel = new FormData();
		// 6 pixels below the caption and lined up with its left edge.
		fd_volumeNotAvailableLabel.top = new FormAttachment(cloudVolumeLabel, 6);
		fd_volumeNotAvailableLabel.left = new FormAttachment(cloudVolumeLabel, 0, SWT.LEFT);
		volumeNotAvailableLabel.setLayoutData(fd_volumeNotAvailableLabel);
		// Both message labels start out visible; only the show methods change that.
		volumeNotAvailableLabel.setText(Internationalization.__("Volume not available"));

		noServersFoundLabel = new Label(this, SWT.NONE);
		noServersFoundLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		noServersFoundLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kMediumLargeSize13Pt, SWT.NONE));
		FormData fd_noServersFoundLabel = new FormData();
		// FormLayout still places hidden controls, so this label keeps its place below the other
		// message even when that one is hidden.
		fd_noServersFoundLabel.top = new FormAttachment(volumeNotAvailableLabel, 6);
		fd_noServersFoundLabel.left = new FormAttachment(cloudVolumeLabel, 0, SWT.LEFT);
		noServersFoundLabel.setLayoutData(fd_noServersFoundLabel);
		noServersFoundLabel.setText(Internationalization.__("Not connected to the Indelible Cloud"));
	}

	/**
	 * Left empty so this class may subclass Composite; SWT's default check rejects subclasses from
	 * outside its own packages.
	 */
	@Override
	protected void checkSubclass()
	{
	}

	public void setModel(IndelibleBackupServerSelectorModel model)
	{
		// The model goes straight to the controller; the view keeps no reference to it.
		controller.setModel(model);
	}

	@Override
	public void showVolumeNotAvailableMessage(boolean show)
	{
		// Only visibility changes; the layout is not redone.
		volumeNotAvailableLabel.setVisible(show);
	}

	@Override
	public void showNoServersFoundMessage(boolean show)
	{
		noServersFoundLabel.setVisible(show);
	}

	@Override
	public void setVolumeName(String volumeName)
	{
		// SWT's Label rejects a null text with an IllegalArgumentException, so volumeName must not
		// be null.
		volumeNameDisplayLabel.setText(volumeName);
	}
}
