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
}
