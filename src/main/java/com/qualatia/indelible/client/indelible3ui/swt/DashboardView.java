/*
 * Builds a white dashboard holding a tab folder with two pages, a backup performance view and a
 * schedule view, and pairs it with a DashboardController created at construction. setModel hands
 * the model to the controller and passes its graph and schedule parts to the two pages.
 * showSubView maps each DashboardSubView constant to a tab index, so the order in which the tabs
 * are created fixes those indices.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.Internationalization;
import com.qualatia.indelible.client.indelible3ui.DashboardController;
import com.qualatia.indelible.client.indelible3ui.DashboardModel;
import com.qualatia.indelible.client.indelible3ui.DashboardViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.SWTResourceManager;

public class DashboardView extends Composite implements DashboardViewIF
{
	private DashboardController	controller;
	private IndelibleTabFolder		dashboardTabs;
	private BackupDashboardView	backupPerformanceView;
	private DashboardScheduleView	dashboardScheduleView;
	
	public enum DashboardSubView
	{
		kPerfomanceView,
		kScheduleView
	};
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DashboardView(Composite parent, int style) {
		super(parent, style);
		// INHERIT_FORCE makes child widgets draw with this composite's white background instead of
		// their own.
		setBackgroundMode(SWT.INHERIT_FORCE);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		controller = new DashboardController(this);
		
		setLayout(new FormLayout());
		
		dashboardTabs = new IndelibleTabFolder(this, SWT.NONE);
		dashboardTabs.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		FormData fd_dashboardTabs = new FormData();
		// The folder fills the composite on every side except the bottom, where it stops 10 pixels
		// short.
		fd_dashboardTabs.bottom = new FormAttachment(100, -10);
		fd_dashboardTabs.right = new FormAttachment(100);
		fd_dashboardTabs.top = new FormAttachment(0);
		fd_dashboardTabs.left = new FormAttachment(0);
		dashboardTabs.setLayoutData(fd_dashboardTabs);
		
		IndelibleTabItem performanceTab = new IndelibleTabItem(dashboardTabs, SWT.NONE);
		backupPerformanceView = new BackupDashboardView(dashboardTabs, SWT.NONE);
		performanceTab.setText(Internationalization.__("Performance"));
		performanceTab.setControl(backupPerformanceView);

		IndelibleTabItem scheduleTab = new IndelibleTabItem(dashboardTabs, SWT.NONE);
		dashboardScheduleView = new DashboardScheduleView(dashboardTabs, SWT.NONE);
		scheduleTab.setText(Internationalization.__("Schedule"));
		scheduleTab.setControl(dashboardScheduleView);
		
		// Index 0 is the performance tab, so the dashboard opens on it.
		dashboardTabs.showItem(0);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void setModel(DashboardModel model) 
	{
		// The model must not be null, since its graph and schedule parts are read right after.
		controller.setModel(model);
		backupPerformanceView.setModel(model.getGraphModel());
		dashboardScheduleView.setModel(model.getScheduleModel());
	}
	

	@Override
	public void showSubView(DashboardSubView view) 
	{
		switch(view)
		{
		case kPerfomanceView:
			dashboardTabs.showItem(0);
			break;
		case kScheduleView:
			dashboardTabs.showItem(1);
			break;
		}
	}

}
