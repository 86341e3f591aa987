/*
 * One test walks a MiniStatusDisplayModel through executor statuses. It starts out in
 * kInitializing, idle maps to kIdle and a backup copy to kOperationInProgress, and kNotRunning
 * sends it back to kInitializing with a lost-connection message. The headless factory is installed
 * first, so the shared factory is the one without a display.
 */
package com.qualatia.indelible.client.indelible3ui;

import static org.junit.Assert.assertEquals;

import com.qualatia.indelible.client.executor.ExecutorControl;

import org.junit.Test;

/**
 * Which display the executor's status selects.
 */
public class MiniStatusDisplayModelTest
{
	@Test
	public void statusPicksTheDisplay()
	{
		HeadlessMVCFactory.install();
		MiniStatusDisplayModel model = new MiniStatusDisplayModel();
		assertEquals(MiniStatusDisplayModel.MiniStatusDisplayMode.kInitializing, model.getDisplayMode());
		model.setExecutorStatus(ExecutorControl.kIdle);
		assertEquals(MiniStatusDisplayModel.MiniStatusDisplayMode.kIdle, model.getDisplayMode());
		model.setExecutorStatus(ExecutorControl.kBackupCopying);
		assertEquals(MiniStatusDisplayModel.MiniStatusDisplayMode.kOperationInProgress, model.getDisplayMode());
		// Losing the executor returns the model to the initializing display, rather than keeping
		// the last status it showed.
		model.setExecutorStatus(ExecutorControl.kNotRunning);
		assertEquals(MiniStatusDisplayModel.MiniStatusDisplayMode.kInitializing, model.getDisplayMode());
		assertEquals("Lost connection to Executor", model.getInitializingMessage());
	}
}
