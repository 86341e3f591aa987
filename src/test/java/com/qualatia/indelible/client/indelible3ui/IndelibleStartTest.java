package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.indelible.client.executor.TestExecutor;
import com.qualatia.indelible.client.indelible3ui.RegistrationInfoEntryViewIF.RegistrationEntryStatus;
import com.qualatia.indelible.client.indelible3ui.swt.linux.LinuxUISecurityManager;
import com.qualatia.indelible.client.indelible3ui.swt.linux.SWTMVCFactoryLinux;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * The desktop program's start against a running executor in its trial: it connects, asks for the
 * registration (answered with Trial) and shows the main screen (the display-less test factory
 * records what the start shows); the help page of the README's start.
 */
public class IndelibleStartTest
{
	@Test(timeout = 120000)
	public void startConnectsToTheExecutorAndShowsTheMainScreen() throws Exception
	{
		TestExecutor executor = new TestExecutor("start", new Properties(), null);
		final ArrayList<String> shown = new ArrayList<String>();
		MVCFactory.mvcFactory = new HeadlessMVCFactory()
		{
			public void setMiniStatusDisplayModel(MiniStatusDisplayModel model)
			{
			}

			public void enableMenuBar(boolean enable)
			{
			}

			public RegistrationEntryStatus showRegistrationInfoEntrySheet()
			{
				shown.add("registration");
				return RegistrationEntryStatus.kTrial;
			}

			public void showMainScreen()
			{
				shown.add("main screen");
			}

			public void exitApp(int exitCode)
			{
				shown.add("exit "+exitCode);
			}

			public UISecurityManager getSecurityManager()
			{
				return new LinuxUISecurityManager();
			}
		};
		try
		{
			Indelible startup = new Indelible();
			Indelible.uiReady();
			startup.run();
			assertEquals(Arrays.asList("registration", "main screen"), shown);
		}
		finally
		{
			Indelible.prepareToExit();
			executor.stop();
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
