/*
 * Keeps the model's show-welcome-screen flag the opposite of the view's "Do not show" box;
 * setModel must run before doNotShowSelected.
 */
package com.qualatia.indelible.client.indelible3ui;

/**
 * The welcome panel's "Do not show this screen".
 */
public class OperationSetsWelcomeViewController
{
	private OperationSetWelcomeViewIF view;
	private OperationSetInfoModel model;

	public OperationSetsWelcomeViewController(OperationSetWelcomeViewIF inView)
	{
		view = inView;
	}

	public void setModel(OperationSetInfoModel newModel)
	{
		model = newModel;
	}

	public void doNotShowSelected()
	{
		// Checked box means false: the welcome screen is not shown.
		model.setShowWelcomeScreen(!view.getDoNotShowSelection());
	}
}
