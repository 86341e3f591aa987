/*
 * Shows an editable list of ScheduleEvent selector rows inside an ExpandingComposite, connected to
 * a ScheduleEventListController. setDisplayList rebuilds every row from an array, and
 * addEmptyMember appends a blank row. Add, remove and edit requests from a row reach the
 * controller along with the row's index. showScheduleEventDialog opens a ScheduleEventDialog for
 * one event, blocks until it closes, and returns its result.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.AddRemoveEditTarget;
import com.qualatia.indelible.client.indelible3ui.ScheduleEvent;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventDialogIF;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventListController;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventListModel;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventListViewIF;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventModel;
import com.qualatia.indelible.client.indelible3ui.swt.widgets.ExpandingComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ScheduleEventListView extends ExpandingComposite<SingleScheduleEventSelectorView> implements AddRemoveEditTarget, ScheduleEventListViewIF{

	private ScheduleEventListController controller;
	/**
	 * This model is also given to the controller and is kept here so editScheduleEvent can look up
	 * events. It stays null until setModel is called.
	 */
	private ScheduleEventListModel model;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ScheduleEventListView(Composite parent, int style) {
		super(parent, style);
		controller = new ScheduleEventListController(this);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setModel(ScheduleEventListModel model){
		controller.setModel(model);
		this.model = model;
	}

	public synchronized void setDisplayList(ScheduleEvent[] list)
	{
		// Existing rows are disposed and cleared first. Each new row gets its array position as
		// its target index, so indices run from 0 to length minus 1.
		for (SingleScheduleEventSelectorView removeMember:displayMembers)
		{
			removeMember.dispose();
		}
		displayMembers.clear();
		int curPanelNum = 0;
		for (ScheduleEvent addEvent:list)
		{
			SingleScheduleEventSelectorView curMember = new SingleScheduleEventSelectorView(this, SWT.NONE);
			curMember.setScheduleEvent(addEvent);
			addComposite(curMember);
			curMember.addListener(SWT.FocusOut, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					ScheduleEventListView.this.layout();
					ScheduleEventListView.this.pack();
					ScheduleEventListView.this.notifyListeners(SWT.FocusOut, event);
				}
			});
			curMember.setTarget(this, curPanelNum++);
		}
		this.shouldBeResized();
	}
	
	@Override
	public void addEmptyMember()
	{
		SingleScheduleEventSelectorView emptyMember = new SingleScheduleEventSelectorView(this, SWT.NONE);
		emptyMember.setScheduleEvent(null);
		// Using the current size as the index makes the blank row follow the last one; for
		// example, after three rows it gets index 3.
		emptyMember.setTarget(this, displayMembers.size());
		addComposite(emptyMember);
	}
	
	public ScheduleEvent showScheduleEventDialog(ScheduleEvent eventToEdit)
	{
		// The event goes into a fresh ScheduleEventModel, which must be set before open because
		// open builds the dialog from that model.
		ScheduleEventDialogIF dialog = new ScheduleEventDialog(getShell(), SWT.SHEET);
		ScheduleEventModel model = new ScheduleEventModel();
		model.setScheduleEvent(eventToEdit);
		dialog.setModel(model);
		return dialog.open();
	}

	@Override
	public void addSelected(int targetNum) 
	{
		controller.addSelected();
	}

	@Override
	public void removeSelected(int targetNum) 
	{
		controller.removeSelected(targetNum);
	}

	public void editSelected(int targetNum) 
	{
		controller.editSelected(targetNum);
	}

	public void editScheduleEvent(ScheduleEvent editEvent)
	{
		// Compares each model event with equals and calls editSelected for every matching index.
		// The model must have been set first.
		for (int checkEventNum = 0; checkEventNum < model.getNumEvents(); checkEventNum++)
		{
			ScheduleEvent checkEvent = model.getEventAtIndex(checkEventNum);
			if (checkEvent.equals(editEvent))
			{
				controller.editSelected(checkEventNum);
			}
		}
	}

	public void updateList(boolean newSet) {
		controller.updateList(newSet);
		
	}
}
