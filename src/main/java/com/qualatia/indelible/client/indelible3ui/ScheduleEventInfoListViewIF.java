/*
 * Display contract for the scheduled-entry list, which is given whole arrays to show.
 */
package com.qualatia.indelible.client.indelible3ui;

import org.eclipse.swt.graphics.Point;

public interface ScheduleEventInfoListViewIF
{
	public void setModel(ScheduleEventInfoListModel model);
	public void setDisplayList(ScheduleEventInfo[] list);
	public Point getPreferredSize();
}
