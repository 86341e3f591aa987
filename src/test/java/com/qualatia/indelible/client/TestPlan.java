package com.qualatia.indelible.client;

import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.CompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.OperationFailureReason;
import com.qualatia.util.User;

/**
 * For the tests: a plan that does nothing at its end, and the completions its actions report.
 */
public class TestPlan extends ExecutionPlan
{
	public void onSuccess()
	{
	}

	public void onError()
	{
	}

	public static class FinishedMessage extends CompletedMessage
	{
		public FinishedMessage()
		{
			super("Backup finished");
		}

		public User getInitiatingUser()
		{
			return null;
		}
	}

	/**
	 * failed: the action did not get to its end
	 */
	public static class EndedWithErrorsMessage extends CompletedWithErrorsMessage
	{
		private boolean failed;

		public EndedWithErrorsMessage(String message, boolean failed)
		{
			super(message);
			this.failed = failed;
		}

		public OperationFailureReason getReason()
		{
			return null;
		}

		public boolean failed()
		{
			return failed;
		}

		public boolean wasAborted()
		{
			return false;
		}

		public User getInitiatingUser()
		{
			return null;
		}
	}
}
