package com.qualatia.indelible.client.indelible3ui;

/**
 * Picks the default destination.  The dialog returns true when one was set.
 */
public interface DefaultDestinationSelectorViewIF
{
	public void setModel(DefaultDestinationSelectorModel newModel);
	public void setReturnVal(boolean newReturnVal);
	public void dismiss();
}
