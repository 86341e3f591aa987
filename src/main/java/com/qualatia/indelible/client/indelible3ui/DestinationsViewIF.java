package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;

/**
 * The Destinations screen: the list of destinations beside the selected one's details.
 */
public interface DestinationsViewIF
{
	/**
	 * Asks the user for a folder or volume.  Null when nothing was chosen.
	 */
	public ClientFile chooseDirectory();
	public void showBadFileDialog(String message);
	/**
	 * True shows the welcome text instead of the details.
	 */
	public void showWelcomeView(boolean show);
	public void reloadCheckBoxes();
	public void reset();
}
