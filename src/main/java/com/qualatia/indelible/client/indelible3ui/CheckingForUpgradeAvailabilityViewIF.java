package com.qualatia.indelible.client.indelible3ui;

/**
 * The dialog shown while the update check runs.
 */
public interface CheckingForUpgradeAvailabilityViewIF
{
	/**
	 * What dismiss() reports: the check's answer, a check that could not read the update
	 * information, or the user's cancel.
	 */
	public enum CheckForUpdateResult
	{
		kUpdateAvailable,
		kNoUpdateAvailable,
		kCheckFailed,
		kCancelled
	}

	public void startAnimation();
	public void stopAnimation();
	public void dismiss(CheckForUpdateResult result);
	public void setUpdateManager(IndelibleUpdateManager newUpdateManager);
}
