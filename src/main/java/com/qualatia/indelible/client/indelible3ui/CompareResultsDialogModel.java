/*
 * Holds the comparison that the results dialog shows, and runs it away from the calling thread.
 * startCompare starts a thread named Compare for compare(). stopCompare only raises the abort
 * flag, which the walk checks before each item.
 */
package com.qualatia.indelible.client.indelible3ui;

/**
 * A comparison shown while it runs on a thread of its own.
 */
public class CompareResultsDialogModel extends IndelibleChangeModel
{
	private CompareResultsModel compareModel;

	public CompareResultsDialogModel(CompareResultsModel compareModel)
	{
		this.compareModel = compareModel;
	}

	public CompareResultsModel getCompareModel()
	{
		return compareModel;
	}

	public void startCompare()
	{
		Thread compareThread = new Thread(new TrappedRunnable()
		{
			protected void runTrapped() throws Exception
			{
				compareModel.compare();
			}
		}, "Compare");
		compareThread.start();
	}

	public void stopCompare()
	{
		compareModel.abort();
	}
}
