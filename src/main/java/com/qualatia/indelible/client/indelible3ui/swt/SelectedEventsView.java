/*
 * Shows three radio buttons for the event that triggers an operation: system startup, destination
 * volume appearance and source volume appearance. Clicks go to a SelectedEventsController.
 * setSelectedEvent sets the selection from code, and enableDestinationMountEvent can disable the
 * destination choice. The buttons share one parent, so SWT deselects the others when the user
 * picks one.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.SelectedEventsController;
import com.qualatia.indelible.client.indelible3ui.SelectedEventsModel;
import com.qualatia.indelible.client.indelible3ui.SelectedEventsViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SelectedEventsView extends Composite implements
		SelectedEventsViewIF
{
	private SelectedEventsController controller;
	private Button systemStartupButton;
	private Button destinationButton;
	private Button sourceButton;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public SelectedEventsView(Composite parent, int style)
	{
		super(parent, style);
		
		// The controller is given this view, and the listeners below send it the button presses.
		controller = new SelectedEventsController(this);
		setLayout(new FormLayout());
		
		systemStartupButton = new Button(this, SWT.RADIO);
		FormData fd_systemStartupButton = new FormData();
		fd_systemStartupButton.right = new FormAttachment(100);
		// The buttons sit at fixed top offsets of 10, 34 and 58 pixels, 24 apart, indented 10
		// pixels and stretched to the right edge.
		fd_systemStartupButton.top = new FormAttachment(0, 10);
		fd_systemStartupButton.left = new FormAttachment(0, 10);
		systemStartupButton.setLayoutData(fd_systemStartupButton);
		// SWT radio buttons fire widgetSelected both when selected and when deselected, so each
		// handler checks getSelection and calls the controller only on selection.
		systemStartupButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				if (systemStartupButton.getSelection())
					controller.systemStartupButtonPressed();
			}
		});
		systemStartupButton.setText(Internationalization.__("System startup"));
		
		destinationButton = new Button(this, SWT.RADIO);
		FormData fd_destinationButton = new FormData();
		fd_destinationButton.right = new FormAttachment(100);
		fd_destinationButton.top = new FormAttachment(0, 34);
		fd_destinationButton.left = new FormAttachment(0, 10);
		destinationButton.setLayoutData(fd_destinationButton);
		destinationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				if (destinationButton.getSelection())
					controller.destinationVolumeAppearanceButtonPressed();
			}
		});
		destinationButton.setText(Internationalization.__("Destination Volume or Directory Appearance"));
		
		sourceButton = new Button(this, SWT.RADIO);
		FormData fd_sourceButton = new FormData();
		fd_sourceButton.right = new FormAttachment(100);
		fd_sourceButton.top = new FormAttachment(0, 58);
		fd_sourceButton.left = new FormAttachment(0, 10);
		sourceButton.setLayoutData(fd_sourceButton);
		sourceButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				if (sourceButton.getSelection())
					controller.sourceVolumeAppearanceButtonPressed();
			}
		});
		sourceButton.setText(Internationalization.__("Source Volume or Directory Appearance"));
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setModel(SelectedEventsModel newModel)
	{
		// Only the controller receives the model; nothing in this view reads it directly.
		controller.setModel(newModel);
	}

	/**
	 * The matching button is turned on and the others off, since a programmatic setSelection does
	 * not deselect the other radio buttons. Event types not listed change nothing.
	 */
	public void setSelectedEvent(EventType eventType) 
	{
		// Switching on a null eventType throws NullPointerException.
		switch(eventType)
		{
		case kDestinationVolumeMountedEvent:
			systemStartupButton.setSelection(false);
			sourceButton.setSelection(false);
			destinationButton.setSelection(true);
			break;
		case kSourceVolumeMountedEvent:
			systemStartupButton.setSelection(false);
			destinationButton.setSelection(false);
			sourceButton.setSelection(true);
			break;
		case kSystemStartupEvent:
			destinationButton.setSelection(false);
			sourceButton.setSelection(false);
			systemStartupButton.setSelection(true);
			break;
			default:
				break;
		
		}
	}

	public void enableDestinationMountEvent(boolean enable)
	{
		// Changes only whether the button can be clicked; its selection state is left as it is.
		destinationButton.setEnabled(enable);
	}
}
