package com.qualatia.indelible.client.indelible3ui;

/**
 * The dialog around a ScheduleEventViewIF.  open() returns the event set, or null when cancelled.
 */
public interface ScheduleEventDialogIF
{
	public void setModel(ScheduleEventModel model);
	public ScheduleEvent open();
	public void setResult(ScheduleEvent result);
	public void dismiss();
}
