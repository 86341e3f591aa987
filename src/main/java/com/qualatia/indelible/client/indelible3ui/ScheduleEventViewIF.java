package com.qualatia.indelible.client.indelible3ui;

/**
 * Edits one schedule event: the kind of event and the panel for that kind.
 */
public interface ScheduleEventViewIF
{
	/**
	 * The kinds of schedule event, one panel each.
	 */
	public enum DisplayedEventType
	{
		kSelectedDates,
		kInterval,
		kSelectedEvents,
		kDaysOfWeek
	}

	public DisplayedEventType getDisplayedEventType();
	public void setDisplayedEventType(DisplayedEventType eventType);
	public void showScreenForEventType(DisplayedEventType eventType);
	public void setModel(ScheduleEventModel model);
}
