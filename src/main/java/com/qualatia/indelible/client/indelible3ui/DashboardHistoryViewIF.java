/*
 * The history screen's view; setModel gives it the model to show.
 */
package com.qualatia.indelible.client.indelible3ui;

public interface DashboardHistoryViewIF
{
	public void setModel(DashboardHistoryModel model);
}
