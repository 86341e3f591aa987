/*
 * Holds one sub-model for each kind of schedule event, plus the kind currently shown.
 * setScheduleEvent loads an existing event into the sub-model for its kind and selects that kind.
 * getScheduleEvent reads back only the selected kind's sub-model, so values entered in the other
 * panels are dropped. A change of kind is announced as a property change, which
 * ScheduleEventController listens for.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.IntervalDate;
import com.qualatia.indelible.client.RepeatingDate;
import com.qualatia.indelible.client.indelible3ui.ScheduleEventViewIF.DisplayedEventType;

/**
 * Edits one schedule event: the panel's models of the four kinds of event and the kind chosen.
 */
public class ScheduleEventModel extends IndelibleChangeModel
{
	public static final String kDisplayedEventTypePropertyName = "displayedEventType";
	private SelectedDatesModel selectedDatesModel = new SelectedDatesModel();
	private IntervalSelectorModel intervalSelectorModel = new IntervalSelectorModel();
	private SelectedEventsModel selectedEventsModel = new SelectedEventsModel();
	private DayOfWeekSelectorModel dayOfWeekSelectorModel = new DayOfWeekSelectorModel();
	private DisplayedEventType displayedEventType = DisplayedEventType.kSelectedDates;

	public ScheduleEventModel()
	{
	}

	/**
	 * Shows the event in the panel of its kind; null starts a new event on a selected date.
	 */
	public void setScheduleEvent(ScheduleEvent editEvent)
	{
		// Null leaves every sub-model as it was and only switches to selected dates.
		if (editEvent == null)
		{
			setDisplayedEventType(DisplayedEventType.kSelectedDates);
			return;
		}
		// The event's own type chooses the panel; for the interval and days-of-week kinds the date
		// is cast to the type the matching sub-model takes.
		switch (editEvent.getEventType())
		{
		case kSelectedDates:
			// The sub-model is loaded before the kind changes, so listeners redrawing the panel
			// see the event's values.
			selectedDatesModel.setDate(editEvent.getDate());
			setDisplayedEventType(DisplayedEventType.kSelectedDates);
			break;
		case kInterval:
			intervalSelectorModel.setIntervalDate((IntervalDate)editEvent.getDate());
			setDisplayedEventType(DisplayedEventType.kInterval);
			break;
		case kDaysOfWeek:
			dayOfWeekSelectorModel.setDate((RepeatingDate)editEvent.getDate());
			setDisplayedEventType(DisplayedEventType.kDaysOfWeek);
			break;
		case kSelectedEvents:
			selectedEventsModel.setEvent(this, editEvent.getInitiatorEvent());
			setDisplayedEventType(DisplayedEventType.kSelectedEvents);
			break;
		}
	}

	/**
	 * The event the panel of the chosen kind describes.
	 */
	public ScheduleEvent getScheduleEvent()
	{
		switch (displayedEventType)
		{
		case kInterval:
			return new ScheduleEvent(intervalSelectorModel.getIntervalDate());
		case kDaysOfWeek:
			return new ScheduleEvent(dayOfWeekSelectorModel.getDate());
		case kSelectedEvents:
			return new ScheduleEvent(selectedEventsModel.getEvent());
		// The default also covers kSelectedDates.
		default:
			return new ScheduleEvent(selectedDatesModel.getDate());
		}
	}

	public DisplayedEventType getDisplayedEventType()
	{
		return displayedEventType;
	}

	public void setDisplayedEventType(DisplayedEventType newDisplayedEventType)
	{
		DisplayedEventType oldDisplayedEventType = displayedEventType;
		displayedEventType = newDisplayedEventType;
		// Fires both the old and the new kind; the event controller redraws the selector and the
		// panel on it.
		firePropertyChange(kDisplayedEventTypePropertyName, oldDisplayedEventType, displayedEventType);
	}

	public SelectedDatesModel getSelectedDatesModel()
	{
		return selectedDatesModel;
	}

	public IntervalSelectorModel getIntervalSelectorModel()
	{
		return intervalSelectorModel;
	}

	public SelectedEventsModel getSelectedEventsModel()
	{
		return selectedEventsModel;
	}

	public DayOfWeekSelectorModel getDayOfWeekSelectorModel()
	{
		return dayOfWeekSelectorModel;
	}
}
