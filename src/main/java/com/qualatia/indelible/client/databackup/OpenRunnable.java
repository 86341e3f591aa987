package com.qualatia.indelible.client.databackup;

import com.qualatia.util.discburning.BurnDevice;

/**
 * Opens the tray of a burn device on its own thread.
 */
class OpenRunnable implements Runnable
{
	private BurnDevice device;

	public OpenRunnable(BurnDevice device)
	{
		this.device = device;
	}

	public void run()
	{
		device.openTray();
	}
}
