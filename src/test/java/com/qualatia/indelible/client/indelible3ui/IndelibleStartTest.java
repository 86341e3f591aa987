package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.indelible3ui.swt.linux.SWTMVCFactoryLinux;

import java.io.File;

import org.junit.Test;

/**
 * The start picks the platform's factory (run under xvfb-run: the factory opens the display).
 */
public class IndelibleStartTest
{
	@Test
	public void factoryIsTheLinuxOneOnLinux()
	{
		// Other tests may have installed their own factory; the start makes it anew
		MVCFactory installedFactory = MVCFactory.mvcFactory;
		MVCFactory.mvcFactory = null;
		try
		{
			MVCFactory factory = MVCFactory.getMVCFactory();
			assertEquals("com.qualatia.indelible.client.indelible3ui.swt.linux.SWTMVCFactoryLinux", factory.getClass().getName());
			assertEquals("com.qualatia.indelible.client.indelible3ui.swt.linux.LinuxUISecurityManager", factory.getSecurityManager().getClass().getName());
			assertSame(factory, MVCFactory.getMVCFactory());
		}
		finally
		{
			MVCFactory.mvcFactory = installedFactory;
		}
	}

	@Test
	public void theHelpPageOfARelativeGuiAppPathIsFoundFromTheWorkingDirectory()
	{
		// As the README starts the program
		System.setProperty(IndelibleClientPreferences.kGUIAppPathPropertyName, "target/classes");
		try
		{
			assertEquals(new File("target/classes/Help/en/index.htm").getAbsolutePath(), new SWTMVCFactoryLinux().getHelpFileFilePath().getPath());
		}
		finally
		{
			System.clearProperty(IndelibleClientPreferences.kGUIAppPathPropertyName);
		}
	}
}
