/*
 * Checks that ExecutorMonitorManager, handed the RMI stub of a monitor that is already closed,
 * reports to its listeners and then waits at least kTimeToSleep milliseconds before reporting
 * again. The listener queues the time of each report, and the gap between the first two reports is
 * compared.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertTrue;

import com.qualatia.indelible.client.executor.ExecutorMonitor;
import com.qualatia.indelible.client.executor.ExecutorMonitorImpl;

import java.rmi.server.RemoteObject;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExecutorMonitorManagerTest
{
	@Test(timeout = 60000)
	public void aLostExecutorIsAskedAgainOnlyAfterAPause() throws Exception
	{
		// The monitor of an executor that has gone away, as the program holds it after a restart
		ExecutorMonitorImpl goneMonitor = new ExecutorMonitorImpl(null, null);
		// The stub is taken first and the monitor closed afterwards, which leaves the manager
		// holding a stub to a monitor that is gone.
		ExecutorMonitor goneStub = (ExecutorMonitor)RemoteObject.toStub(goneMonitor);
		goneMonitor.close();
		LinkedBlockingQueue<Long> reportTimes = new LinkedBlockingQueue<Long>();
		ExecutorMonitorManager manager = new ExecutorMonitorManager(goneStub);
		// Each status report adds its nanoTime to the queue, so the queue holds report times in
		// order.
		manager.addExecutorStatusMonitor(status -> reportTimes.add(System.nanoTime()));
		manager.start();
		try
		{
			// take blocks until a report arrives; if none comes, the 60-second test timeout ends
			// the test.
			long firstReport = reportTimes.take();
			long secondReport = reportTimes.take();
			// The nanoTime difference is converted to milliseconds to compare with kTimeToSleep;
			// because the check uses >=, a pause of exactly that length passes.
			assertTrue(TimeUnit.NANOSECONDS.toMillis(secondReport - firstReport) >= ExecutorMonitorManager.kTimeToSleep);
		}
		finally
		{
			// Stopping in finally ends the manager's reporting even when the assertion fails.
			manager.stop();
		}
	}
}
