package com.qualatia.indelible.client;

import com.qualatia.indelible.client.mediasets.VolumeInfo;
import com.qualatia.indelible.oid.MediaID;
import com.qualatia.util.ClientFile;

import java.io.IOException;

/**
 * The user interface's part in a restore that spans several volumes: asking the user for the next
 * volume, or for a given one.
 */
public interface RestoreVolumeSelector
{
	public ClientFile selectNextVolumeForRestore(String[] volumeNames, MediaID[] validMediaIDs) throws IOException;
	public ClientFile loadSpecificVolume(VolumeInfo desiredVolume) throws IOException;
}
