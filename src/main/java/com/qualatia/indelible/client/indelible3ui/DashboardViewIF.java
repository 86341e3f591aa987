/*
 * The dashboard window; showSubView switches it to the given sub view.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.indelible3ui.swt.DashboardView.DashboardSubView;

public interface DashboardViewIF
{
	public void setModel(DashboardModel model);
	public void showSubView(DashboardSubView view);
}
