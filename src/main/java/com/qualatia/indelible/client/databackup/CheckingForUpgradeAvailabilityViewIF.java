/*
 * Declares the dialog's animation controls, its dismissal with one of three reason codes, and how
 * it receives an update manager.
 */
package com.qualatia.indelible.client.databackup;

public interface CheckingForUpgradeAvailabilityViewIF
{
	public static final int kNormalDismiss = 0, kCancelDismiss = 1, kNoUpdateDismiss = 2;
	
	public void startAnimation();
	public void stopAnimation();
	public void dismiss(int reason);
	public void setUpdateManager(DataBackupUpdateManager newUpdateManager);

}
