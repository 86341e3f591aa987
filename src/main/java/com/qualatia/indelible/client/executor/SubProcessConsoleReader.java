/*
 * Copies a child process's stderr and stdout into the plan logger as status messages, line by
 * line, on a thread the constructor starts. While the engine's status is kStartingOperation, each
 * line is also printed to this process's stdout, and a Heartbeat is logged about every 100 ms.
 * After that, output is read and discarded until the process exits. On exit, bytes left in the
 * pipes are logged and both streams are closed.
 */
package com.qualatia.indelible.client.executor;

import com.qualatia.indelible.client.logging.SubprocessStartProcess;
import com.qualatia.util.logging.iGeekLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class SubProcessConsoleReader implements Runnable
{
	Thread runThread;
	Process subProcess;
	InputStream outputStream, errorStream;
	iGeekLogger logger;
	EngineStatusMonitor engineStatusMonitor;
	int engineNum;
	
	public SubProcessConsoleReader(Process inSubProcess, EngineStatusMonitor inEngineStatusMonitor, int inEngineNum)
	{
		logger = (iGeekLogger)Logger.getLogger("executionEngine.ExecutionPlan");
		
		subProcess = inSubProcess;
		engineStatusMonitor = inEngineStatusMonitor;
		engineNum = inEngineNum;
		errorStream = new BufferedInputStream(subProcess.getErrorStream());
		outputStream = new BufferedInputStream(subProcess.getInputStream());
		// Reading begins as soon as the object is constructed; there is no separate start call.
		runThread = new Thread(this, "SubProcessConsoleReader");
		runThread.start();
	}

	public void run()
	{
		StringBuffer outBuffer = new StringBuffer(1024);
		StringBuffer errBuffer = new StringBuffer(1024);
		try
		{
			boolean running = true;
			boolean sendStartMessages = true;
			while (running)
			{
				// Checking available() keeps the loop from blocking, so one thread can serve both
				// streams and still notice when the process exits. Each byte becomes one char. A
				// chunk ends at CR, at LF, or at 1023 chars, since length > 1022 first holds at
				// 1023, so a long unbroken line is logged in 1023-char pieces. CRLF yields two
				// entries.
				while (errorStream.available() > 0)
				{
					int curChar = errorStream.read();
					errBuffer.append((char)curChar);
					if (curChar == '\r' || curChar == '\n' || errBuffer.length() > 1024 - 2)
					{
						if (sendStartMessages)
						{
							logger.status(new SubprocessStartProcess(errBuffer.toString()));
							System.out.println(errBuffer.toString());
						}
						// The buffer is reset even when forwarding is off, so output after the
						// start phase is dropped.
						errBuffer = new StringBuffer(1024);
					}
				}
				
				while (outputStream.available() > 0)
				{
					int curChar = outputStream.read();
					outBuffer.append((char)curChar);
					if (curChar == '\r' || curChar == '\n' || outBuffer.length() > 1024 - 2)
					{
						if (sendStartMessages)
						{
							logger.status(new SubprocessStartProcess(outBuffer.toString()));
							System.out.println(outBuffer.toString());
						}
						outBuffer = new StringBuffer(1024);
					}
				}
				
				// Let's make sure the process is still running
				try
				{
					// exitValue throws IllegalThreadStateException while the child runs and
					// returns only after it has ended.
					subProcess.exitValue();
					running = false;
				}
				catch (IllegalThreadStateException e)
				{
					// Still running
				}
				
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
				// The returned array is indexed by this reader's engine number, which must lie
				// within its length.
				int status[] = engineStatusMonitor.getEngineStatus(0);

				// Stop forwarding console output once the engine status changes from kStartingOperation
				if (status[engineNum] != ExecutorControl.kStartingOperation)
				{
					// Once cleared, forwarding never resumes, even if the status returns to kStartingOperation.
					sendStartMessages = false;
				}
				if (sendStartMessages)
				{
					logger.status(new SubprocessStartProcess("Heartbeat"));
				}
			}
			// The process has ended, make sure all the buffered data gets read and closed
			while (errorStream.available() > 0)
			{
				int curChar = errorStream.read();
				errBuffer.append((char)curChar);
				if (curChar == '\r' || curChar == '\n' || errBuffer.length() > 1024 - 2)
				{
					logger.status(new SubprocessStartProcess(errBuffer.toString()));
					errBuffer = new StringBuffer(1024);
				}
			}

			while (outputStream.available() > 0)
			{
				int curChar = outputStream.read();
				outBuffer.append((char)curChar);
				if (curChar == '\r' || curChar == '\n' || outBuffer.length() > 1024 - 2)
				{
					logger.status(new SubprocessStartProcess(outBuffer.toString()));
					outBuffer = new StringBuffer(1024);
				}
			}
			// Trailing text without a line break is flushed here.
			if (errBuffer.length() > 0)
				logger.status(new SubprocessStartProcess(errBuffer.toString()));
			if (outBuffer.length() > 0)
				logger.status(new SubprocessStartProcess(outBuffer.toString()));
			errorStream.close();
			outputStream.close();
		}
		catch (IOException e)
		{
			// An IOException ends the reader thread after it is logged.
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);
		}
	}
}
