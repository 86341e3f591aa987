package com.qualatia.indelible.client;

import com.qualatia.util.CheckCorrectDispatchThread;
import com.qualatia.util.DeferredEventProcessor;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * For the tests: fresh preferences of this process in a new temporary folder, its "global" and
 * "user" folders the preference folders.
 */
public class TestPreferences
{
	/**
	 * The calling thread is always the dispatch thread.
	 */
	public static final CheckCorrectDispatchThread kCallingThread = new CheckCorrectDispatchThread()
	{
		public void fireEventsOnDispatchThread(DeferredEventProcessor processor)
		{
			throw new InternalError("Should not be called");
		}

		public boolean isEventDispatchThread()
		{
			return true;
		}
	};

	/**
	 * The new folder, named from prefix; its preferences are not read yet.
	 */
	public static File newPreferencesDir(String prefix) throws IOException
	{
		File baseDir = Files.createTempDirectory(prefix).toFile();
		new File(new File(baseDir, "global"), "com.qualatia.indelible").mkdirs();
		System.setProperty(SystemInfo.kGlobalPreferencesDirProperty, new File(baseDir, "global").getAbsolutePath());
		System.setProperty(SystemInfo.kUserPreferencesDirProperty, new File(baseDir, "user").getAbsolutePath());
		return baseDir;
	}

	/**
	 * The new folder, its preferences read.
	 */
	public static File init(String prefix) throws IOException
	{
		File baseDir = newPreferencesDir(prefix);
		IndelibleClientPreferences.initProperties(kCallingThread);
		return baseDir;
	}
}
