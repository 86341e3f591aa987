/*
 * A dashboard panel with two stacked sections on white: a queue section (heading plus a bordered
 * table) across the top, and a scheduled section (heading plus ScheduleEventInfoListView) attached
 * 6 pixels below it. showQueueDisplay hides or shows the queue section and collapses its space
 * when hidden. A DashboardScheduleController is created with this view, and setModel passes the
 * schedule model to it and the event-info sub-model to the list.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.indelible3ui.DashboardScheduleController;
import com.qualatia.indelible.client.indelible3ui.DashboardScheduleModel;
import com.qualatia.indelible.client.indelible3ui.DashboardScheduleViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.StandardFontSize;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.wb.swt.SWTResourceManager;

public class DashboardScheduleView extends Composite implements DashboardScheduleViewIF 
{
    private DashboardScheduleController controller;
    private ScheduleEventInfoListView scheduleEventInfoList;
    private Composite queueComposite;
    private Composite scheduledComposite;
	public DashboardScheduleView(Composite parent, int style)
	{
		super(parent, style);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setLayout(new FormLayout());
		
		// Only top, left and right are attached, so the queue section takes its preferred height;
		// showQueueDisplay changes the bottom attachment.
		queueComposite = new Composite(this, SWT.NONE);
		queueComposite.setLayout(new FormLayout());
		FormData fd_queueComposite = new FormData();
		fd_queueComposite.top = new FormAttachment(0);
		fd_queueComposite.left = new FormAttachment(0);
		fd_queueComposite.right = new FormAttachment(100);
		queueComposite.setLayoutData(fd_queueComposite);
		
		Label queuedLabel = new Label(queueComposite, SWT.NONE);
		FormData fd_queuedLabel = new FormData();
		fd_queuedLabel.top = new FormAttachment(0);
		fd_queuedLabel.left = new FormAttachment(0);
		queuedLabel.setLayoutData(fd_queuedLabel);
		queuedLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.NONE));
		queuedLabel.setText(__("Queued, waiting to run"));
		
		Table queuedTable = new Table(queueComposite, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_queuedTable = new FormData();
		fd_queuedTable.top = new FormAttachment(queuedLabel);
		fd_queuedTable.left = new FormAttachment(0);
		fd_queuedTable.right = new FormAttachment(100);
		queuedTable.setLayoutData(fd_queuedTable);
		queuedTable.setHeaderVisible(true);
		queuedTable.setLinesVisible(true);
		
		scheduledComposite = new Composite(this, SWT.NONE);
		scheduledComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		scheduledComposite.setLayout(new FormLayout());
		FormData fd_scheduledComposite = new FormData();
		fd_scheduledComposite.right = new FormAttachment(100);
		// Attached below the queue section, so it moves up when that section collapses.
		fd_scheduledComposite.top = new FormAttachment(queueComposite, 6);
		fd_scheduledComposite.left = new FormAttachment(0);
		scheduledComposite.setLayoutData(fd_scheduledComposite);
		
		Label scheduledLabel = new Label(scheduledComposite, SWT.NONE);
		scheduledLabel.setFont(SWTMVCFactory.getStandardFontST(StandardFontSize.kLargeSize16Pt, SWT.NONE));
		FormData fd_scheduledLabel = new FormData();
		fd_scheduledLabel.top = new FormAttachment(0, 10);
		fd_scheduledLabel.left = new FormAttachment(0, 10);
		scheduledLabel.setLayoutData(fd_scheduledLabel);
		scheduledLabel.setText(__("Scheduled:"));
		
		scheduleEventInfoList = new ScheduleEventInfoListView(scheduledComposite, SWT.NONE);
		FormData fd_scheduleEventInfoList = new FormData();
		fd_scheduleEventInfoList.left = new FormAttachment(0);
		fd_scheduleEventInfoList.right = new FormAttachment(100);
		fd_scheduleEventInfoList.top = new FormAttachment(scheduledLabel);
		scheduleEventInfoList.setLayoutData(fd_scheduleEventInfoList);
		
        // Built after the widgets, so the controller receives a fully constructed view.
        controller = new DashboardScheduleController(this);
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Hiding alone would leave a gap, because the scheduled section is attached to the queue
	 * section's bottom. Setting the bottom at 0% along with the top at 0% gives the queue section
	 * zero height, so the scheduled section starts 6 pixels from the top. Showing restores the
	 * preferred height.
	 */
	public void showQueueDisplay(boolean show)
	{
		queueComposite.setVisible(show);
		if (show)
		{
			((FormData)queueComposite.getLayoutData()).bottom = null;	// Remove the bottom attachment
			
		}
		else
		{
			((FormData)queueComposite.getLayoutData()).bottom = new FormAttachment(0);
		}
		// The changed FormData only takes effect after layout().
		layout();
	}
	
	public void setModel(DashboardScheduleModel scheduleModel)
	{
		controller.setModel(scheduleModel);
		scheduleEventInfoList.setModel(scheduleModel.getEventInfoModel());
	}
}
