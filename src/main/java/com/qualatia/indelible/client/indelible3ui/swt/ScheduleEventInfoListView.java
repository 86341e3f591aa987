/*
 * Shows a vertical list of schedule event info rows inside an ExpandingComposite, and rebuilds
 * every row each time setDisplayList receives a new array. Each row reports requests back through
 * the AddRemoveEditTarget methods. Remove and edit requests are forwarded to a
 * ScheduleEventInfoListController, which receives the model through setModel.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventInfo;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventInfoListController;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventInfoListModel;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventInfoListViewIF;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ScheduleEventInfoListView extends ExpandingComposite<SingleScheduleEventInfoView> implements AddRemoveEditTarget, ScheduleEventInfoListViewIF
{
	private ScheduleEventInfoListController controller;
	

	public ScheduleEventInfoListView(Composite parent, int style)
	{
		super(parent, style);
		controller = new ScheduleEventInfoListController(this);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}


	@Override
	public void setModel(ScheduleEventInfoListModel model) {
		controller.setModel(model);
	}



	public synchronized void setDisplayList(ScheduleEventInfo[] list)
	{
		// Old rows are disposed and removed before the new ones are built. list must not be null,
		// and rows get panel numbers 0, 1, 2 and so on in array order.
		for (SingleScheduleEventInfoView removeMember:displayMembers)
		{
			removeMember.dispose();
		}
		displayMembers.clear();
		int curPanelNum = 0;
		for (ScheduleEventInfo addEvent:list)
		{
			SingleScheduleEventInfoView curMember = new SingleScheduleEventInfoView(this, SWT.NONE);
			curMember.setScheduleEvent(addEvent);
			curMember.setPanelNum(curPanelNum++);
			addComposite(curMember);
			// When a row loses focus, the list lays itself out again, packs to its new size, and
			// passes the FocusOut event on to its own listeners.
			curMember.addListener(SWT.FocusOut, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					ScheduleEventInfoListView.this.layout();
					ScheduleEventInfoListView.this.pack();
					ScheduleEventInfoListView.this.notifyListeners(SWT.FocusOut, event);
				}
			});
			curMember.setTarget(this);
		}
		this.shouldBeResized();
	}

	@Override
	public Point getPreferredSize() 
	{
		// Keeps the current width and sets the height to the sum of the rows' current heights. For
		// rows 30, 45 and 30 pixels tall, the result is (width, 105); with no rows, the height is
		// 0.
		int yPos = 0;
		Point curSize = getSize();
		for (SingleScheduleEventInfoView curView:displayMembers)
		{
			Rectangle curEventInfoViewBounds = curView.getBounds();
			int preferredHeight = curEventInfoViewBounds.height;
			yPos += preferredHeight;
		}
		curSize.y = yPos;
		return curSize;
	}

	@Override
	public void removeSelected(int targetNum) 
	{
		controller.removeSelected(targetNum);;
	}

	@Override
	public void addSelected(int targetNum) 
	{
	}

	@Override
	public void editSelected(int targetNum) {
		controller.editSelected(targetNum);
	}

}
