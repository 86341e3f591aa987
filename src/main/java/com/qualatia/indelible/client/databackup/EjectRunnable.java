package com.qualatia.indelible.client.databackup;

import com.qualatia.util.discburning.BurnDevice;

/**
 * Ejects the media of a burn device on its own thread.
 */
class EjectRunnable implements Runnable
{
	private BurnDevice device;

	public EjectRunnable(BurnDevice device)
	{
		this.device = device;
	}

	public void run()
	{
		device.ejectMedia();
	}
}
