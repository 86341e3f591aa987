package com.qualatia.util.scripting;

import com.qualatia.util.User;
import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.pauseabort.AbortedException;
import com.qualatia.util.pauseabort.PauserControlleeIF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Runs a script as a process of its own, with the given arguments and the given variables added
 * to its environment, and waits for it. Its output is logged line by line. When the script is to
 * run as another user than this process's, it is started through su, which needs this process to
 * run as root.
 */
public class ScriptExecutor
{
	/**
	 * Returns the script's exit status. An abort through the pauser stops the script.
	 */
	public int executeScript(Script script, String[] arguments, Properties environment, User executeAsUser,
		final Logger logger, PauserControlleeIF pauser) throws IOException, AbortedException
	{
		final String scriptName = script.getName();
		ArrayList<String> command = new ArrayList<String>();
		if (executeAsUser != null && !executeAsUser.getUserName().equals(System.getProperty("user.name")))
		{
			command.add("su");
			command.add("-s");
			command.add("/bin/sh");
			command.add("-c");
			command.add("exec \"$0\" \"$@\"");
			command.add(executeAsUser.getUserName());
		}
		command.add(script.getScriptFile().getAbsolutePath());
		if (arguments != null)
		{
			for (int curArgNum = 0; curArgNum < arguments.length; curArgNum++)
				command.add(arguments[curArgNum]);
		}
		ProcessBuilder scriptBuilder = new ProcessBuilder(command);
		if (environment != null)
		{
			for (Iterator<String> nameIterator = environment.stringPropertyNames().iterator(); nameIterator.hasNext();)
			{
				String curName = nameIterator.next();
				scriptBuilder.environment().put(curName, environment.getProperty(curName));
			}
		}
		scriptBuilder.redirectErrorStream(true);
		final Process scriptProcess = scriptBuilder.start();
		scriptProcess.getOutputStream().close();
		Thread outputReader = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					BufferedReader outputLines = new BufferedReader(new InputStreamReader(scriptProcess.getInputStream()));
					String curLine;
					while ((curLine = outputLines.readLine()) != null)
						logger.info(new InfoLogMessage("Script {0}: {1}", new Serializable[]{scriptName, curLine}));
					outputLines.close();
				}
				catch (IOException e)
				{
				}
			}
		}, "Script output reader "+scriptName);
		outputReader.start();
		try
		{
			while (!scriptProcess.waitFor(1, TimeUnit.SECONDS))
			{
				if (pauser != null)
					pauser.checkPauseAndAbort();
			}
			outputReader.join();
		}
		catch (InterruptedException e)
		{
			scriptProcess.destroyForcibly();
			throw new IOException("Interrupted while waiting for script "+scriptName);
		}
		catch (AbortedException e)
		{
			scriptProcess.descendants().forEach(ProcessHandle::destroyForcibly);
			scriptProcess.destroyForcibly();
			throw e;
		}
		return scriptProcess.exitValue();
	}
}
