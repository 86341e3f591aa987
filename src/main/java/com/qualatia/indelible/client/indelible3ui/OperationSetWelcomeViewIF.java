package com.qualatia.indelible.client.indelible3ui;

/**
 * The welcome panel shown in place of a set's detail.
 */
public interface OperationSetWelcomeViewIF
{
	public void setModel(OperationSetInfoModel controlledModel);
	public boolean getDoNotShowSelection();
}
