package com.qualatia.indelible.client;

import static org.junit.Assert.assertEquals;

import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.CompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.OperationFailureReason;
import com.qualatia.util.User;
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
	static class TestPlan extends ExecutionPlan
	{
		public void onSuccess()
		{
		}

		public void onError()
		{
		}
	}

	static class StoppedMessage extends CompletedWithErrorsMessage
	{
		StoppedMessage()
		{
			super("Backup stopped");
		}

		public OperationFailureReason getReason()
		{
			return null;
		}

		public boolean failed()
		{
			return false;
		}

		public User getInitiatingUser()
		{
			return null;
		}
	}

	static class FinishedMessage extends CompletedMessage
	{
		FinishedMessage()
		{
			super("Backup finished");
		}

		public User getInitiatingUser()
		{
			return null;
		}
	}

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
		assertEquals(2, status.getNumErrors());
		assertEquals(1, status.getNumWarnings());
	}

	@Test
	public void eachCompletionGivesTheActionsEnd()
	{
		ExecutionPlanStatus status = new ExecutionPlanStatus(new TestPlan(), new Date(), "/logs/run.xml");
		status.recordEvent(event(iGeekLevel.STATUS, new StoppedMessage()));
		status.recordEvent(event(iGeekLevel.STATUS, new FinishedMessage()));
		assertEquals(2, status.getStatuses().length);
		assertEquals(ExecutionActionStatus.CompletionStatus.kFinishedWithErrors, status.getStatuses()[0].getCompletionStatus());
		assertEquals(ExecutionActionStatus.CompletionStatus.kFinishedSuccessfully, status.getStatuses()[1].getCompletionStatus());
	}
}
