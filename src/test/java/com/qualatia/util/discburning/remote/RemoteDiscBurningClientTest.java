/*
 * Burns a one-file volume through RemoteDiscBurningClient and checks that the file arrives in the
 * device directory. The client talks to a RemoteDiscBurningImpl through the server's RMI stub. A
 * device directory with a device.properties file naming a mount directory is prepared first. Its
 * location is passed in a system property before the server and its Linux writer are built.
 */
package com.qualatia.util.discburning.remote;

import static org.junit.Assert.assertEquals;

import com.qualatia.util.FilePath;
import com.qualatia.util.SystemInfo;
import com.qualatia.util.discburning.BurnDevice;
import com.qualatia.util.discburning.BurnSetupProperties;
import com.qualatia.util.discburning.BurnVolume;
import com.qualatia.util.linux.cddvd.LinuxCDDVDWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * Another process burns through the executor's disc burning with a device it got from the client.
 */
public class RemoteDiscBurningClientTest
{
	@Test
	public void burnsWithADeviceFromTheClient() throws Exception
	{
		File baseDir = Files.createTempDirectory("remoteBurn").toFile();
		File deviceDir = new File(baseDir, "burner");
		deviceDir.mkdirs();
		Properties settings = new Properties();
		settings.setProperty("mountDir", new File(baseDir, "media").getAbsolutePath());
		try (FileOutputStream settingsOut = new FileOutputStream(new File(deviceDir, "device.properties")))
		{
			settings.store(settingsOut, null);
		}
		// The device directory is given through this system property, set before the writer is
		// created.
		System.setProperty("standin.discburner.dir", deviceDir.getAbsolutePath());
		File source = new File(baseDir, "a.txt");
		Files.write(source.toPath(), "burned".getBytes("UTF-8"));

		RemoteDiscBurningImpl server = new RemoteDiscBurningImpl(new LinuxCDDVDWriter(Logger.getLogger(getClass())));
		try
		{
			// The client gets the exported server's stub, so each call goes through RMI as it
			// would from another process.
			RemoteDiscBurningClient client = new RemoteDiscBurningClient((RemoteDiscBurning)RemoteObject.toStub(server));
			BurnDevice device = client.getBurningDevices()[0];
			BurnVolume volume = client.createRecordableVolume("Disc 1", null);
			// The source file is placed at the root of the volume.
			volume.createFile(FilePath.getFilePath("/"), SystemInfo.getSystemInfo().getClientFileForPath(source.getAbsolutePath()));
			BurnSetupProperties properties = new BurnSetupProperties();
			properties.setBurnDeviceID(device.getID());
			properties.setEjectAfterBurn(true);
			client.burnVolume(device, volume, properties, null, null);
		}
		finally
		{
			// Unexported in finally, with force true, so the RMI export does not outlive the test
			// even when burning fails.
			UnicastRemoteObject.unexportObject(server, true);
		}
		// The burned file is expected under discs/1/contents in the device directory.
		assertEquals("burned", new String(Files.readAllBytes(new File(deviceDir, "discs/1/contents/a.txt").toPath()), "UTF-8"));
	}
}
