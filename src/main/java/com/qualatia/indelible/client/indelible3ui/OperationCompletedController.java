/*
 * Copies an OperationCompletedModel's title, dialog type and three messages into the view in one
 * pass when the model is set, then adds a line about other finished operations. That line is set
 * only for a count of one or more: 0 leaves it unset, 1 gives the singular text, and 3 gives "3
 * other operations have also finished".
 */
package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import java.text.MessageFormat;

/**
 * Fills the operation completed dialog from its model.
 */
public class OperationCompletedController
{
	private OperationCompletedViewIF view;
	private OperationCompletedModel model;

	public OperationCompletedController(OperationCompletedViewIF view)
	{
		this.view = view;
	}

	public void setModel(OperationCompletedModel model)
	{
		this.model = model;
		view.setTitle(model.getTitle());
		view.setDialogType(model.getDialogType());
		view.setMessage1(model.getMessage1());
		view.setMessage2(model.getMessage2());
		view.setMessage3(model.getMessage3());
		int numOtherCompletions = model.getNumOtherCompletions();
		if (numOtherCompletions == 1)
			view.setMultipleCompletionsMessage(__("One other operation has also finished"));
		else if (numOtherCompletions > 1)
			view.setMultipleCompletionsMessage(MessageFormat.format(__("{0} other operations have also finished"), Integer.valueOf(numOtherCompletions)));
	}
}
