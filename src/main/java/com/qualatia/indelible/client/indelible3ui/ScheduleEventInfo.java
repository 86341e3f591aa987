package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.oid.ExecutionPlanID;

import java.util.Date;

/**
 * One entry of a scheduled plan, with the plan it belongs to.
 */
public class ScheduleEventInfo
{
	private String planName;
	private ExecutionPlanID planID;
	private ScheduleEvent event;

	public ScheduleEventInfo(String planName, ExecutionPlanID planID, ScheduleEvent event)
	{
		this.planName = planName;
		this.planID = planID;
		this.event = event;
	}

	public String getPlanName()
	{
		return planName;
	}

	public ExecutionPlanID getPlanID()
	{
		return planID;
	}

	public ScheduleEvent getEvent()
	{
		return event;
	}

	public String getEventString()
	{
		return event.toString();
	}

	/**
	 * When the entry next falls; null for an event or a date already past.
	 */
	public Date getNextEvent()
	{
		return event.getNextEventTime(new Date());
	}
}
