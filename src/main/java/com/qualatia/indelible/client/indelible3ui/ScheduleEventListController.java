package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the schedule list view in step with its model; add and edit go through the schedule event
 * dialog.
 */
public class ScheduleEventListController
{
	private ScheduleEventListViewIF view;
	private ScheduleEventListModel model;

	public ScheduleEventListController(ScheduleEventListViewIF inView)
	{
		view = inView;
	}

	public void setModel(ScheduleEventListModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(ScheduleEventListModel.kEventsPropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				updateList(false);
			}
		});
		updateList(true);
	}

	/**
	 * Shows the model's events and the row that adds one.
	 */
	public void updateList(boolean newSet)
	{
		view.setDisplayList(model.getEvents());
		view.addEmptyMember();
	}

	public void addSelected()
	{
		ScheduleEvent newEvent = view.showScheduleEventDialog(null);
		if (newEvent != null)
			model.addEvent(this, newEvent);
	}

	public void editSelected(int eventNum)
	{
		if (eventNum < 0 || eventNum >= model.getNumEvents())
			return;
		ScheduleEvent editedEvent = view.showScheduleEventDialog(model.getEventAtIndex(eventNum));
		if (editedEvent != null)
			model.setEventAtIndex(this, eventNum, editedEvent);
	}

	public void removeSelected(int eventNum)
	{
		if (eventNum < 0 || eventNum >= model.getNumEvents())
			return;
		model.removeEventAtIndex(this, eventNum);
	}
}
