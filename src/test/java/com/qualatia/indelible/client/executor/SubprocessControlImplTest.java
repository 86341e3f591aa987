package com.qualatia.indelible.client.executor;

import static org.junit.Assert.assertEquals;

import com.qualatia.util.logging.InfoLogMessage;
import com.qualatia.util.logging.LogMessage;
import com.qualatia.util.pauseabort.PauserControllerIF;

import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * The control a sub-process engine exports for the executor: it is exported with its stub class,
 * whose calls its skeleton must take.
 */
public class SubprocessControlImplTest
{
	private SubprocessControlImpl control;

	@After
	public void unexport() throws Exception
	{
		UnicastRemoteObject.unexportObject(control, true);
	}

	@Test
	public void theExecutorPausesAbortsAndMonitorsTheEngineThroughTheStub() throws Exception
	{
		final ArrayList<String> calls = new ArrayList<String>();
		control = new SubprocessControlImpl(new PauserControllerIF()
		{
			public void pause()
			{
				calls.add("pause");
			}

			public void resume()
			{
				calls.add("resume");
			}

			public void abort(int abortType)
			{
				calls.add("abort "+abortType);
			}
		});
		SubprocessControl remoteControl = (SubprocessControl)UnicastRemoteObject.exportObject(control);
		remoteControl.pauseExecutor();
		remoteControl.resumeExecutor();
		remoteControl.abortCurrentPlan(1);
		assertEquals("[pause, resume, abort 1]", calls.toString());

		ExecutorMonitor monitor = remoteControl.getExecutorMonitor();
		// A monitor that has not read yet still gets the engine's messages
		LogMessage message = new InfoLogMessage("copying");
		control.logMessage(message);
		LogMessage [] messages = monitor.getStatus(10).getMessages();
		assertEquals(1, messages.length);
		assertEquals(message.toString(), messages[0].toString());
	}
}
