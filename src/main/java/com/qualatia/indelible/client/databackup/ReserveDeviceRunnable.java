package com.qualatia.indelible.client.databackup;

import com.qualatia.util.discburning.BurnDevice;

/**
 * Asks for the media reservation of a burn device on its own thread, so the caller does not wait on the device.
 */
class ReserveDeviceRunnable implements Runnable
{
	private BurnDevice device;

	public ReserveDeviceRunnable(BurnDevice device)
	{
		this.device = device;
	}

	public void run()
	{
		device.askForMediaReservation();
	}
}
