/*
 * A dashboard panel that fills its area with one HistoryView and creates a
 * DashboardHistoryController with itself as the view.
 */
package com.qualatia.indelible.client.indelible3ui.swt;

import com.qualatia.indelible.client.indelible3ui.DashboardHistoryController;
import com.qualatia.indelible.client.indelible3ui.DashboardHistoryModel;
import com.qualatia.indelible.client.indelible3ui.DashboardHistoryViewIF;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class DashboardHistoryView extends Composite implements DashboardHistoryViewIF
{
	private HistoryView historyView;
	private DashboardHistoryController controller;
	public DashboardHistoryView(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		historyView = new HistoryView(this, SWT.NONE, true);
		
		controller = new DashboardHistoryController(this);
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Splits the model: the controller takes the whole dashboard model, while the HistoryView gets
	 * only the getHistoryModel() part.
	 */
	public void setModel(DashboardHistoryModel model)
	{
		controller.setModel(model);
		historyView.setModel(model.getHistoryModel());
	}
}
