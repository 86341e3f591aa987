package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.InitiatorEvent;
import com.qualatia.indelible.client.IntervalDate;
import com.qualatia.indelible.client.RepeatingDate;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One entry of a set's schedule: a date (a single date, a repeating date or an interval) or an
 * initiator event, as a ScheduledExecutionPlan holds them.
 */
public class ScheduleEvent
{
	/**
	 * The kinds of schedule entry.
	 */
	public enum ScheduleEventType
	{
		kSelectedDates,
		kInterval,
		kDaysOfWeek,
		kSelectedEvents
	}

	private Date date;
	private InitiatorEvent initiatorEvent;

	public ScheduleEvent(Date date)
	{
		this.date = date;
	}

	public ScheduleEvent(InitiatorEvent initiatorEvent)
	{
		this.initiatorEvent = initiatorEvent;
	}

	public ScheduleEventType getEventType()
	{
		if (initiatorEvent != null)
			return ScheduleEventType.kSelectedEvents;
		if (date instanceof IntervalDate)
			return ScheduleEventType.kInterval;
		if (date instanceof RepeatingDate)
			return ScheduleEventType.kDaysOfWeek;
		return ScheduleEventType.kSelectedDates;
	}

	/**
	 * The date, or null for an initiator event.
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * The initiator event, or null for a date.
	 */
	public InitiatorEvent getInitiatorEvent()
	{
		return initiatorEvent;
	}

	/**
	 * The date or the event, as a ScheduledExecutionPlan takes it.
	 */
	public Object getScheduleObject()
	{
		if (initiatorEvent != null)
			return initiatorEvent;
		return date;
	}

	/**
	 * When the entry next falls after fromDate; null for an event, which has no time, or a date
	 * already past.
	 */
	public Date getNextEventTime(Date fromDate)
	{
		if (date == null)
			return null;
		if (date instanceof RepeatingDate)
		{
			long nextTime = ((RepeatingDate)date).getNextTime(fromDate.getTime(), true);
			if (nextTime == Long.MAX_VALUE)
				return null;
			return new Date(nextTime);
		}
		if (date.after(fromDate))
			return date;
		return null;
	}

	/**
	 * A single date in the default date format, anything else as it describes itself.
	 */
	public String toString()
	{
		if (date != null && date.getClass().equals(Date.class))
			return new SimpleDateFormat().format(date);
		return getScheduleObject().toString();
	}

	public boolean equals(Object checkObject)
	{
		if (!(checkObject instanceof ScheduleEvent))
			return false;
		Object checkScheduleObject = ((ScheduleEvent)checkObject).getScheduleObject();
		return getScheduleObject() == checkScheduleObject || getScheduleObject().equals(checkScheduleObject);
	}
}
