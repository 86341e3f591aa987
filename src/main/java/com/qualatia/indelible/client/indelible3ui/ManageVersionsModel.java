/*
 * Decides whether the oldest version of a destination can be removed, and starts that removal.
 * runCleanup stores an immediate execution plan that holds a single old-version clean-up action. A
 * background thread then polls the destination's version count until it drops or the wait time
 * runs out. Finally it asks the UI thread to reopen the destination.
 */
package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.ImmediateExecutionPlan;
import com.qualatia.indelible.client.LocalFSBackupDest;
import com.qualatia.indelible.client.OldVersionCleanupAction;
import com.qualatia.indelible.client.VersionInfo;
import com.qualatia.indelible.server.BackupDest;
import com.qualatia.util.logging.ErrorLogMessage;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * The versions kept at the selected destination.  Removing the oldest runs the old-version
 * clean-up as an immediate plan; the versions are shown again once it has removed one.
 */
public class ManageVersionsModel extends IndelibleChangeModel
{
	/**
	 * Polls once a second for at most ten minutes (10 × 60 × 1000 ms).
	 */
	private static final long kCleanupCheckInterval = 1000;
	private static final long kCleanupWaitTime = 10 * 60 * 1000;
	private DestinationDetailModel detailModel;

	public ManageVersionsModel(DestinationDetailModel detailModel)
	{
		this.detailModel = detailModel;
	}

	public DestinationDetailModel getDetailModel()
	{
		return detailModel;
	}

	public VersionInfo [] getVersions()
	{
		return detailModel.getVersions();
	}

	/**
	 * A versioned folder destination with at least two versions, so that one is left.
	 */
	public boolean canRemoveOldest()
	{
		BackupDest destination = detailModel.getDestination();
		return destination instanceof LocalFSBackupDest && destination.getOptions().isVersioned() && detailModel.getVersions().length >= 2;
	}

	public void runCleanup() throws IOException
	{
		// The controller calls this only after canRemoveOldest, which requires a
		// LocalFSBackupDest, so the cast holds. numVersions is the count before clean-up and is
		// the baseline the watcher compares against.
		final LocalFSBackupDest destination = (LocalFSBackupDest)detailModel.getDestination();
		final int numVersions = destination.getAvailableVersions().length;
		OldVersionCleanupAction cleanupAction = new OldVersionCleanupAction();
		cleanupAction.setDestinationToClean(destination);
		// The plan is fully built, named, given its action and marked ready before it is stored.
		ImmediateExecutionPlan execPlan = detailModel.getExecutionPlanStorage().createImmediateExecutionPlan();
		execPlan.setName(MessageFormat.format(__("Remove oldest version from {0}"), destination.getName()));
		execPlan.appendExecutionAction(cleanupAction);
		execPlan.setReadyToExecute(true);
		execPlan.setExecutionInitiatorUser(MVCFactory.getMVCFactory().getSecurityManager().getCurrentUser());
		detailModel.getExecutionPlanStorage().updateExecutionPlan(execPlan, true);
		Thread cleanupWatcher = new Thread(new TrappedRunnable()
		{
			protected void runTrapped() throws Exception
			{
				long waitUntil = System.currentTimeMillis() + kCleanupWaitTime;
				// Stops as soon as the count falls below the starting count, e.g. from 5 to 4, or
				// once the wait time passes; a timeout still leads to the refresh below.
				while (destination.getAvailableVersions().length >= numVersions && System.currentTimeMillis() < waitUntil)
					Thread.sleep(kCleanupCheckInterval);
				MVCFactory.getMVCFactory().runOnUIThread(new TrappedRunnable()
				{
					protected void runTrapped() throws Exception
					{
						// Compared by identity, so if the user selected another destination in the
						// meantime that one is not reopened.
						if (detailModel.getDestination() == destination)
							detailModel.openDestination();
					}
				});
			}
		}, "CleanupWatcher");
		cleanupWatcher.start();
	}
}
