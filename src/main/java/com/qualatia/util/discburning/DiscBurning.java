/*
 * The disc burning service that callers use. Callers list burn devices or look one up by ID, and
 * listen for devices that appear or disappear. They build a BurnVolume with createRecordableVolume
 * and burn it onto a device with given settings, reporting progress and allowing pause or abort.
 * Finally they discard the volume and close the service.
 */
package com.qualatia.util.discburning;

import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.IOException;

/**
 * The disc burning service of a platform: the attached burn devices, recordable volumes and the
 * burn itself.
 */
public interface DiscBurning
{
	public BurnDevice [] getBurningDevices();
	public BurnDevice getBurnDeviceForID(BurnDeviceID deviceID);
	public void addBurnDeviceEventListener(BurnDeviceEventListener listener);
	public BurnVolume createRecordableVolume(String volumeName, PauserControlleeIF pauser) throws IOException, AbortedException;
	public void discardRecordableVolume(BurnVolume volumeToDiscard) throws IOException;
	public void burnVolume(BurnDevice burnDevice, BurnVolume volumeToBurn, BurnSetupProperties burnProperties, 
			BurnProgressIndicator progress, PauserControlleeIF pauser) throws BurnFailedException, AbortedException;
	public void close();
}
