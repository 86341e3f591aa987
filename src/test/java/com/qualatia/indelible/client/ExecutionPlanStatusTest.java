/*
 * Feeds hand-built log4j events into an ExecutionPlanStatus and checks what it counts and records.
 * One test checks that ERROR and FATAL count as errors and WARN as a warning, while STATUS and
 * INFO count as neither. The other checks that each completion message sent at STATUS level adds
 * one action status, kept in arrival order.
 */
package com.qualatia.indelible.client;

import static org.junit.Assert.assertEquals;

import com.qualatia.util.logging.iGeekLevel;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * What the status of a run takes from the events of the plan's logger.
 */
public class ExecutionPlanStatusTest
{
	/**
	 * The logger class name and the throwable are null; only the level and the message vary from
	 * event to event.
	 */
	private static LoggingEvent event(Level level, Object message)
	{
		return new LoggingEvent(null, Logger.getLogger(ExecutionPlanStatusTest.class), level, message, null);
	}

	@Test
	public void errorsAndWarningsAreCountedByLevel()
	{
		ExecutionPlanStatus status = new ExecutionPlanStatus(new TestPlan(), new Date(), "/logs/run.xml");
		status.recordEvent(event(Level.WARN, "Starting"));
		status.recordEvent(event(Level.ERROR, "Could not copy"));
		status.recordEvent(event(Level.FATAL, "Could not mount"));
		status.recordEvent(event(iGeekLevel.STATUS, "Progress"));
		status.recordEvent(event(Level.INFO, "Done"));
		// ERROR and FATAL give 2 errors and the single WARN gives 1 warning; the STATUS and INFO
		// events add to neither count.
		assertEquals(2, status.getNumErrors());
		assertEquals(1, status.getNumWarnings());
	}

	@Test
	public void eachCompletionGivesTheActionsEnd()
	{
		ExecutionPlanStatus status = new ExecutionPlanStatus(new TestPlan(), new Date(), "/logs/run.xml");
		status.recordEvent(event(iGeekLevel.STATUS, new TestPlan.EndedWithErrorsMessage("Backup stopped", false)));
		status.recordEvent(event(iGeekLevel.STATUS, new TestPlan.FinishedMessage()));
		assertEquals(2, status.getStatuses().length);
		// The statuses keep the order the messages arrived in: the one that ended with errors
		// first, then the finished one.
		assertEquals(ExecutionActionStatus.CompletionStatus.kFinishedWithErrors, status.getStatuses()[0].getCompletionStatus());
		assertEquals(ExecutionActionStatus.CompletionStatus.kFinishedSuccessfully, status.getStatuses()[1].getCompletionStatus());
	}
}
