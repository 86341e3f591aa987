package com.qualatia.util.windows;

import com.qualatia.util.logging.iGeekLogger;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Utility class that reads the console output of a subprocess and pipes it back to the main console
 * The point of this class is not to reliably capture the output but rather to get copies of messages 
 * does a best effort attempt.  Output will be both stderr and stdout in that order but may be truncated
 */

class SubProcessConsoleReader implements Runnable{
	/**
	 * Starts its own reader thread as soon as it is constructed, so output is drained while the
	 * subprocess runs.
	 */
	private InputStream outputStream, errorStream;
	private iGeekLogger logger;
	private Process subProcess;
	private Thread runThread;
	private boolean finished = false;
	
	public SubProcessConsoleReader(Process inSubProcess, iGeekLogger inLogger)
	{
		logger = inLogger;
		subProcess = inSubProcess;
		errorStream = new BufferedInputStream(subProcess.getErrorStream());
		outputStream = new BufferedInputStream(subProcess.getInputStream());
		runThread = new Thread(this, "SubProcessConsoleReader");
		runThread.start();
	}

	public void run() {
		StringBuffer outBuffer = new StringBuffer(1024), errBuffer = new StringBuffer(1024);
		try{
			int curChar;
			boolean running=true;
			while(running)
			{
				// Each pass drains stderr before stdout. Each byte is cast to one char, and a line
				// is logged at CR or LF, or once the buffer reaches 1023 chars.
				while(errorStream.available() > 0)
				{
					curChar = errorStream.read();
					errBuffer.append((char)curChar);
					if (curChar == '\r' || curChar == '\n' || errBuffer.length() > 1022)
					{
						logger.error(errBuffer.toString());
						errBuffer = new StringBuffer(1024);
					}

				}
				while(outputStream.available() > 0)
				{
					curChar = outputStream.read();
					outBuffer.append((char)curChar);
					if (curChar == '\r' || curChar == '\n' || outBuffer.length() > 1022)
					{
						logger.warn(outBuffer.toString());
						outBuffer = new StringBuffer(1024);
					}
				}
				try {
					// exitValue throws IllegalThreadStateException while the process is still
					// running, so it doubles as a non-blocking liveness check.
					subProcess.exitValue();
					running=false;	// We've already got stopped
				} catch (IllegalThreadStateException e1) {
					// Do nothing - we haven't exited yet.  Go back around again
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Sleeping is simply to avoid spinlock using 100% cpu - don't take an interruption seriously
				}
			}
			// After exit, whatever is still buffered is drained once more and logged at status
			// level instead of error/warn.
			while(errorStream.available() > 0)
			{
				curChar = errorStream.read();
				errBuffer.append((char)curChar);
				if (curChar == '\r' || curChar == '\n' ||  errBuffer.length() > 1022)
				{
					logger.status(errBuffer.toString());
					errBuffer = new StringBuffer(1024);
				}
			}
			while(outputStream.available() > 0)
			{
				curChar = outputStream.read();
				outBuffer.append((char)curChar);
				if (curChar == '\r' || curChar == '\n' ||  outBuffer.length() > 1022)
				{
					logger.status(outBuffer.toString());
					outBuffer = new StringBuffer(1024);
				}
			}
			if (errBuffer.length() > 0)
				logger.status(errBuffer.toString());
			if (outBuffer.length() > 0)
				logger.status(outBuffer.toString());
			errorStream.close();
			outputStream.close();
		}
		catch (IOException e)
		{
			Logger exceptionLogger = Logger.getLogger(getClass());
			exceptionLogger.error("Caught exception IOException", e);		}

		finally
		{
			// Set in finally so waitForFinish is released even when reading fails with an
			// IOException.
			synchronized(this)
			{
				finished = true;
				notifyAll();
			}
		}
	}
	
	/**
	 * Wakes at least once a second to check for pause or abort. On abort the subprocess is
	 * destroyed before the exception is rethrown.
	 */
	public synchronized int waitForFinish(PauserControlleeIF pauser) throws AbortedException
	{
		while(!finished)
		{
			try {
				wait(1000);
			} catch (InterruptedException e) {
				Logger exceptionLogger = Logger.getLogger(getClass());
				exceptionLogger.error("Caught exception InterruptedException", e);
			}
			try {
				pauser.checkPauseAndAbort();
			} catch (AbortedException e) {
				subProcess.destroy();
				throw e;
			}
		}
		// By now the reader has seen the process exit, so exitValue returns without throwing.
		return subProcess.exitValue();
	}
}
