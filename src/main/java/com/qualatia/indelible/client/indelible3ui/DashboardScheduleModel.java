/*
 * Holds the schedule tab's event list, made once, and passes the execution plan storage straight
 * on to it.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.objectstorage.ExecutionPlanStorage;

public class DashboardScheduleModel extends IndelibleChangeModel
{
	private ScheduleEventInfoListModel eventInfoModel = new ScheduleEventInfoListModel();

	public void setExecutionPlanStorage(ExecutionPlanStorage eps)
	{
		eventInfoModel.setExecutionPlanStorage(eps);
	}

	public ScheduleEventInfoListModel getEventInfoModel()
	{
		return eventInfoModel;
	}
}
