package com.qualatia.indelible.client.databackup;

/**
 * This interface defines the view to implement for the selected events view classes.
 * setModel - sets the model to use.
 */

public interface SelectedEventsViewIF
{
	public abstract void setModel(SelectedEventsModel model);
	/**
	 * eventType is one of the SelectedEventsModel event codes.
	 */
	public abstract void setSelectedEvent(int eventType);
	public abstract void enableDestinationMountEvent(boolean enabled);
}
