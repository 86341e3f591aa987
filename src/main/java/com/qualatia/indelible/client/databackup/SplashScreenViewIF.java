package com.qualatia.indelible.client.databackup;

/**
 * Splash view. It is told the current startup message string.
 */
public interface SplashScreenViewIF
{
	/**
	 * Sets the model that this view will be displaying
	 * @param splashScreenModel
	 */
	public void setModel(SplashScreenModel splashScreenModel);
	
	/**
	 * Sets the displayed string of this view (which indicates what is currently happening in the initialization
	 * process
	 * @param message
	 */
	public void setSplashScreenMessageString(String message);

	public void showWindow(boolean show);

	/**
	 * Returns the result of the registration dialog shown over the splash window.
	 */
	public int showRegistrationInfoEntrySheet();

	public void showConnectionFailureDialog();

	public void showIncorrectPermissionsDialog();
}
