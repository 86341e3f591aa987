package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.OperationSet;

/**
 * The questions asked before a destination's info is removed.  Each returns true for yes.
 */
public interface RemoveDestinationsViewIF
{
	public boolean shouldQueueJob();
	public boolean showCurrentSetRunningOrQueued();
	/**
	 * operationSetsForDestination holds at least one set.
	 */
	public boolean shouldRemoveOperationSets(OperationSet[] operationSetsForDestination);
	public boolean shouldRemoveDestinationInfo();
}
