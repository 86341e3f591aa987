package com.qualatia.indelible.client.indelible3ui;

/**
 * The rules tab: its two lists have their own controllers, so this one only holds the model.
 */
public class RulesSelectorController
{
	private RulesSelectorViewIF view;
	private RulesSelectorModel model;

	public RulesSelectorController(RulesSelectorViewIF inView)
	{
		view = inView;
	}

	public void setModel(RulesSelectorModel newModel)
	{
		model = newModel;
	}
}
