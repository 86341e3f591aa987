package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.util.ClientFile;

/**
 * Shows one selected volume or directory, with Select and Clear.
 */
public interface VolumeDirectorySelectorViewIF
{
	/**
	 * Asks the user for a folder or volume.  Null when nothing was chosen.
	 */
	public ClientFile chooseDirectoryOrFile();
	public void enableClearButton(boolean enable);
	public void setModel(VolumeDirectorySelectorModel model);
	/**
	 * Null clears the shown file.  A selected volume arrives as its root directory.
	 */
	public void setFile(ClientFile displayFile);
	public void showBadFileDialog(String message);
}
