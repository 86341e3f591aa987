/*
 * Contract for the operation completed dialog: the controller fills it through the setters, open
 * shows it and returns how the user closed it, and dismiss closes it with a given return value.
 */
package com.qualatia.indelible.client.indelible3ui;

public interface OperationCompletedViewIF
{
	public enum OperationCompletedReturn
	{
		kOK,
		kViewHistory
	}

	public void setModel(OperationCompletedModel model);
	public OperationCompletedReturn open();
	public void setTitle(String title);
	public void setDialogType(MessageDialogType dialogType);
	/**
	 * The messages stack in order: setMessage1 first, then 2, then 3.
	 */
	public void setMessage1(String message1Text);
	public void setMessage2(String message2Text);
	public void setMessage3(String message3Text);
	public void setMultipleCompletionsMessage(String multipleCompletionsText);
	public void dismiss(OperationCompletedReturn returnValue);
}
