/*
 * Keeps the event-kind selector and the panel shown in step with a ScheduleEventModel in both
 * directions: the view's choice is written into the model, and the model's property change redraws
 * the view. setModel must run before scheduleTypeSelected, since both read the model field.
 */
package com.qualatia.indelible.client.indelible3ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Shows the panel of the kind of event chosen.
 */
public class ScheduleEventController
{
	private ScheduleEventViewIF view;
	private ScheduleEventModel model;

	public ScheduleEventController(ScheduleEventViewIF inView)
	{
		view = inView;
	}

	public void setModel(ScheduleEventModel newModel)
	{
		model = newModel;
		model.addPropertyChangeListener(ScheduleEventModel.kDisplayedEventTypePropertyName, new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				showEventType();
			}
		});
		// Shows the kind the model already holds, since the listener only reacts to later changes.
		showEventType();
	}

	void showEventType()
	{
		view.setDisplayedEventType(model.getDisplayedEventType());
		view.showScreenForEventType(model.getDisplayedEventType());
	}

	public void scheduleTypeSelected()
	{
		model.setDisplayedEventType(view.getDisplayedEventType());
	}
}
