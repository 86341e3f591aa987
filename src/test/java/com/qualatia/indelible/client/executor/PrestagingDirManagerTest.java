package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.TestPreferences;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.pauseabort.PauseAbort;

import java.io.File;

import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * A CD/DVD backup asks for a folder to stage a disc in.
 */
public class PrestagingDirManagerTest
{
	@Test(timeout = 10000)
	public void aRequestShortOfSpaceByLessThanATenthOfTheReserveGetsAFolder() throws Exception
	{
		File prestagingDir = new File(TestPreferences.init("prestaging"), "prestaging");
		prestagingDir.mkdirs();
		long freeSpace = SystemInfo.getSystemInfo().getClientFileForPath(prestagingDir.getAbsolutePath()).getVolume().freeSpace();
		// All the free space is reserve, and the request dips a twentieth of it into the reserve
		IndelibleClientPreferences.getProperties().setProperty(IndelibleClientPreferences.kCDDVDPrestagingDirPropertyName, prestagingDir.getAbsolutePath());
		IndelibleClientPreferences.getProperties().setProperty(IndelibleClientPreferences.kPrestagingSpaceReserve, Long.toString(freeSpace));
		File stagingFolder = PrestagingDirManager.getPrestagingDirManager().getPrestagingDir(freeSpace / 20, new PauseAbort(Logger.getLogger(getClass())));
		assertTrue(stagingFolder.isDirectory());
	}
}
