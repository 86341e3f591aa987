/*
 * The schedule tab's view; showQueueDisplay hides or shows its queue part.
 */
package com.qualatia.indelible.client.indelible3ui;

public interface DashboardScheduleViewIF
{
	public void setModel(DashboardScheduleModel scheduleModel);
	public void showQueueDisplay(boolean show);
}
