/*
 * Defines the uninstall window, which the controller drives: it pushes progress numbers and text
 * in, switches the two buttons on or off, and closes the window with a status through dismiss.
 */
package com.qualatia.indelible.client.indelible3ui;

import com.qualatia.indelible.client.databackup.UninstallerModel;

public interface UninstallerViewIF
{
	/**
	 * Results passed to dismiss: the user cancelled, or progress reached 100.
	 */
	public enum UninstallerStatus
	{
		kUninstallCancelled,
		kUninstallFinished
	}

	void setProgressNumber(int progressNumber);

	void setProgressText(String progressText);

	void setModel(UninstallerModel model);

	void dismiss(UninstallerStatus result);

	void enableCancelButton(boolean enabled);

	void enableRemoveButton(boolean enabled);

	void setInfoText(String infoText);
}
