package com.qualatia.indelible.client.indelible3ui;

/**
 * The schedule events of a set, one row each, and a trailing row to add one.
 */
public interface ScheduleEventListViewIF
{
	public void setModel(ScheduleEventListModel model);
	public void setDisplayList(ScheduleEvent[] list);
	public void addEmptyMember();
	/**
	 * Lets the user edit the event (null: a new one).  Returns the event set, or null when
	 * cancelled.
	 */
	public ScheduleEvent showScheduleEventDialog(ScheduleEvent eventToEdit);
}
