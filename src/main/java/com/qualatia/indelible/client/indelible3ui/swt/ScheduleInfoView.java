/*
 * Shows a bold 18-point "Schedule Events" heading with a ScheduleEventListView below it spanning
 * the full width, and forwards model, edit and list-update calls unchanged to that list.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.ScheduleEvent;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventListModel;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingCompositeScroller;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ScheduleInfoView extends Composite
{
	private ScheduleEventListView scheduleEventListView;
	/**
	 * Create the composite.
	 */
	public ScheduleInfoView(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FormLayout());
		
		Label scheduleEventsLabel = new Label(this, SWT.NONE);
		scheduleEventsLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize18Pt, SWT.BOLD));
		FormData fd_scheduleEventsLabel = new FormData();
		fd_scheduleEventsLabel.top = new FormAttachment(0, 10);
		fd_scheduleEventsLabel.left = new FormAttachment(0, 10);
		scheduleEventsLabel.setLayoutData(fd_scheduleEventsLabel);
		scheduleEventsLabel.setText(Internationalization.__("Schedule Events"));
		
		scheduleEventListView = new ScheduleEventListView(this, SWT.NONE);
		FormData fd_scheduleEventListView = new FormData();
		// Placed 10 pixels below the heading's bottom edge, stretched between the parent's left
		// and right edges.
		fd_scheduleEventListView.top = new FormAttachment(scheduleEventsLabel, 10);
		fd_scheduleEventListView.left = new FormAttachment(0);
		fd_scheduleEventListView.right = new FormAttachment(100);
		scheduleEventListView.setLayoutData(fd_scheduleEventListView);
		// Registered only when the parent is an ExpandingCompositeScroller; in any other parent
		// the list gets no such registration.
		if (parent instanceof ExpandingCompositeScroller)
			((ExpandingCompositeScroller)parent).addExpandingControl(scheduleEventListView);

	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	public void setModel(ScheduleEventListModel model)
	{
		scheduleEventListView.setModel(model);
	}

	public void editScheduleEvent(ScheduleEvent editEvent)
	{
		scheduleEventListView.editScheduleEvent(editEvent);
	}

	public void updateList(boolean newSet)
	{
		scheduleEventListView.updateList(newSet);
	}
}
