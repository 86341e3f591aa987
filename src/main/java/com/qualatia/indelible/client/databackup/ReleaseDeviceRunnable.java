package com.qualatia.indelible.client.databackup;

import com.qualatia.util.discburning.BurnDevice;

/**
 * Gives up the media reservation of a burn device on its own thread.
 */
class ReleaseDeviceRunnable implements Runnable
{
	private BurnDevice device;

	public ReleaseDeviceRunnable(BurnDevice device)
	{
		this.device = device;
	}

	public void run()
	{
		device.releaseMediaReservation();
	}
}
