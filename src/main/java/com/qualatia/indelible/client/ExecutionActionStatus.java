package com.qualatia.indelible.client;

import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.CompletedWithErrorsMessage;

import java.io.Serializable;
import java.util.Date;

/**
 * How one action of an execution plan ended, taken from the completion message the action sent.
 */
public class ExecutionActionStatus implements Serializable
{
	private static final long serialVersionUID = 4482273962401156431L;

	/**
	 * The end states of ExecutionAction (kFinishedSuccessfully, kFinishedWithErrors, kFailed).
	 */
	public enum CompletionStatus
	{
		kFinishedSuccessfully,
		kFinishedWithErrors,
		kFailed
	}

	private CompletionStatus completionStatus;
	private Date finishedTime;

	public ExecutionActionStatus(CompletionStatus completionStatus, Date finishedTime)
	{
		this.completionStatus = completionStatus;
		this.finishedTime = finishedTime;
	}

	/**
	 * A completion message with errors is kFailed when it reports a failure and kFinishedWithErrors
	 * otherwise (errors, or stopped by the user); any other completion message is
	 * kFinishedSuccessfully.
	 */
	public ExecutionActionStatus(CompletedMessage completedMessage, Date finishedTime)
	{
		this(CompletionStatus.kFinishedSuccessfully, finishedTime);
		if (completedMessage instanceof CompletedWithErrorsMessage)
		{
			CompletedWithErrorsMessage withErrorsMessage = (CompletedWithErrorsMessage)completedMessage;
			if (withErrorsMessage.failed() && !withErrorsMessage.wasAborted())
				completionStatus = CompletionStatus.kFailed;
			else
				completionStatus = CompletionStatus.kFinishedWithErrors;
		}
	}

	public CompletionStatus getCompletionStatus()
	{
		return completionStatus;
	}

	public Date getFinishedTime()
	{
		return finishedTime;
	}
}
