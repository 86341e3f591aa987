package com.qualatia.indelible.client.databackup;

import com.qualatia.util.discburning.BurnDevice;

/**
 * Closes the tray of a burn device on its own thread.
 */
class CloseRunnable implements Runnable
{
	private BurnDevice device;

	public CloseRunnable(BurnDevice device)
	{
		this.device = device;
	}

	public void run()
	{
		device.closeTray();
	}
}
