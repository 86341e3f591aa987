/*
 * Lays out a date selector and a time selector side by side and binds them to a
 * SelectedDatesModel. A SelectedDatesController, created with this view, receives the model. The
 * two child views each take their own sub-model from it.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.SelectedDatesController;
import com.qualatia.indelible.client.indelible3ui.SelectedDatesModel;
import com.qualatia.indelible.client.indelible3ui.SelectedDatesViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class SelectedDatesView extends Composite implements
		SelectedDatesViewIF
{
	SelectedDatesController controller;
	private DaySelectorView daySelectorView;
	private TimeSelectorView timeSelectorView;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public SelectedDatesView(Composite parent, int style)
	{
		super(parent, style);
		// The controller receives this view as its SelectedDatesViewIF when it is built.
		controller = new SelectedDatesController(this);
		
		setLayout(new FormLayout());
		
		daySelectorView = new DaySelectorView(this, SWT.NONE);
		FormData fd_daySelectorView = new FormData();
		// Placed 10 pixels from the top and left edges.
		fd_daySelectorView.top = new FormAttachment(0, 10);
		fd_daySelectorView.left = new FormAttachment(0, 10);
		daySelectorView.setLayoutData(fd_daySelectorView);
		daySelectorView.setTitle(Internationalization.__("Date")); //$NON-NLS-1$
		
		timeSelectorView = new TimeSelectorView(this, SWT.NONE);
		FormData fd_timeSelectorView = new FormData();
		// Aligned to the date selector's top edge and placed 6 pixels to its right, so the two
		// selectors stay level.
		fd_timeSelectorView.top = new FormAttachment(daySelectorView, 0, SWT.TOP);
		fd_timeSelectorView.left = new FormAttachment(daySelectorView, 6);
		timeSelectorView.setLayoutData(fd_timeSelectorView);
		timeSelectorView.setTitle(Internationalization.__("Time"));
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	public void setModel(SelectedDatesModel newModel)
	{
		// The controller receives the model first, and then each child receives its sub-model.
		controller.setModel(newModel);
		daySelectorView.setModel(newModel.getDaySelectorModel());
		timeSelectorView.setModel(newModel.getTimeSelectorModel());
	}
}
