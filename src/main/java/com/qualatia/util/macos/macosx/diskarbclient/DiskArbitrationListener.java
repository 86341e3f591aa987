package com.qualatia.util.macos.macosx.diskarbclient;

import java.util.EventListener;

/**
 * Receives the Disk Arbitration events a DiskArbitrationClient fires.
 */
public interface DiskArbitrationListener extends EventListener
{
	public void receiveDiskArbitrationEvent(DiskArbitrationEvent evt);
}
