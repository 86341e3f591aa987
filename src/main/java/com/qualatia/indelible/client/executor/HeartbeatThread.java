/*
 * Signals that an executor is alive by writing the current time into a fixed file in the system
 * temporary directory. The constructor writes the file once and then starts a thread that rewrites
 * it every 20 seconds. checkHeartbeat looks only at the file's modification time.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.IndelibleClientPreferences;
import com.qualatia.util.SystemInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class HeartbeatThread implements Runnable
{
	Thread 		thread;
	File		heartbeatFile;
	Logger		logger;
	
	public HeartbeatThread()
		throws IOException
	{
		thread = new Thread(this, "Executor Heartbeat");
		logger = Logger.getLogger(getClass());
		logger.info("Heartbeat starting");
        IndelibleClientPreferences.getProperties();
		heartbeatFile = getHeartbeatFile();
		heartbeatFile.deleteOnExit();
		PrintWriter writer = new PrintWriter(new FileWriter(heartbeatFile), true);
		writer.println(System.currentTimeMillis());
		writer.close();
		thread.start();
	}
	
	static File getHeartbeatFile()
	{
		File returnFile = new File(SystemInfo.getSystemInfo().getTemporaryDirectory(),
						"executorHeartbeat");
		return returnFile;
	}
	
	public static boolean checkHeartbeat()
	{
		File checkFile = getHeartbeatFile();
		if (!checkFile.exists())
			return false;
		// The file counts as stale after 40000 ms, which is two missed rewrites: modified at
		// 100000 and checked at 140001 gives 40001, so false.
		if (System.currentTimeMillis() - checkFile.lastModified() > 20000 * 2)
			return false;
		return true;
	}
	public void run()
	{
		while (true)
		{
			try
			{
				// Interrupts are ignored, so the loop never ends. A failed write stops the whole
				// JVM with status -1.
				Thread.sleep(20000);
				PrintWriter writer = new PrintWriter(new FileWriter(heartbeatFile), true);
				writer.println(System.currentTimeMillis());
				writer.close();
			} catch (InterruptedException e)
			{
			}
			catch (IOException e)
			{
				logger.fatal("Heartbeat thread cannot write to "+heartbeatFile.getAbsolutePath(), e);
				System.exit(-1);
			}
		}
	}
}
