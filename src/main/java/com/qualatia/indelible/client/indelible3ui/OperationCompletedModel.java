/*
 * Turns a batch of completion log messages into the four texts and the dialog type of one dialog.
 * The constructor picks the message to show, counts the rest and calls describe, which fills the
 * fields by the message's concrete type; the getters only read the result. When the message
 * matches none of the six types, the fields keep their defaults: an informational dialog titled
 * "Operation completed" with empty messages. Only errorsTitle changes the dialog type.
 */
package com.qualatia.indelible.client.indelible3ui;

import static com.qualatia.indelible.client.Internationalization.__;

import com.qualatia.indelible.client.logging.BackupCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.BackupCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.CompletedMessage;
import com.qualatia.indelible.client.logging.CompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.OperationFailureReason;
import com.qualatia.indelible.client.logging.RestoreCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.RestoreCompletedWithErrorsMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedSuccessfullyMessage;
import com.qualatia.indelible.client.logging.SynchronizationCompletedWithErrorsMessage;

import java.text.MessageFormat;

/**
 * What the operation completed dialog says about the operations that finished: the first one
 * that failed or had errors, else the last one, and how many others there were.
 */
public class OperationCompletedModel extends IndelibleChangeModel
{
	private String title = __("Operation completed");
	private MessageDialogType dialogType = MessageDialogType.kInformational;
	private String message1 = "", message2 = "", message3 = "";
	/**
	 * Always the batch size minus one, so a batch of 3 gives 2.
	 */
	private int numOtherCompletions;

	public OperationCompletedModel(CompletedMessage[] completedMessages)
	{
		// The batch must hold at least one message; the last one is the fallback when none had
		// errors.
		CompletedMessage showMessage = completedMessages[completedMessages.length - 1];
		for (CompletedMessage curMessage:completedMessages)
		{
			// The first message with errors wins over any later ones: for [success A, errors B,
			// errors C] B is shown.
			if (curMessage instanceof CompletedWithErrorsMessage)
			{
				showMessage = curMessage;
				break;
			}
		}
		numOtherCompletions = completedMessages.length - 1;
		describe(showMessage);
	}

	/**
	 * The type checks are independent ifs, so should a message match more than one, the later
	 * block's texts replace the earlier ones. Only the with-errors types set message3.
	 */
	private void describe(CompletedMessage message)
	{
		if (message instanceof BackupCompletedSuccessfullyMessage)
		{
			BackupCompletedSuccessfullyMessage backupMessage = (BackupCompletedSuccessfullyMessage)message;
			title = __("Backup completed");
			message1 = MessageFormat.format(__("Backup set {0} finished at {1}."), backupMessage.getCompletedSet().getName(), backupMessage.getCompletedTime());
			message2 = copiedMessage(backupMessage.getFilesCopied(), backupMessage.getBytesCopied(), backupMessage.getFilesSelected());
		}
		if (message instanceof BackupCompletedWithErrorsMessage)
		{
			BackupCompletedWithErrorsMessage backupMessage = (BackupCompletedWithErrorsMessage)message;
			title = errorsTitle(backupMessage, backupMessage.wasAborted(), backupMessage.getNumberOfErrors(),
					__("Backup stopped with errors"), __("Backup stopped"), __("Backup failed"), __("Backup completed with errors"));
			message1 = MessageFormat.format(__("Backup set {0} finished at {1}."), backupMessage.getCompletedSet().getName(), backupMessage.getCompletedTime());
			message2 = copiedMessage(backupMessage.getFilesCopied(), backupMessage.getBytesCopied(), backupMessage.getFilesSelected());
			message3 = errorsMessage(backupMessage, backupMessage.getNumberOfErrors());
		}
		if (message instanceof RestoreCompletedSuccessfullyMessage)
		{
			RestoreCompletedSuccessfullyMessage restoreMessage = (RestoreCompletedSuccessfullyMessage)message;
			title = __("Restore completed");
			message1 = MessageFormat.format(__("Restore finished at {0}."), restoreMessage.getCompletedTime());
			message2 = copiedMessage(restoreMessage.getFilesCopied(), restoreMessage.getBytesCopied(), restoreMessage.getFilesSelected());
		}
		if (message instanceof RestoreCompletedWithErrorsMessage)
		{
			RestoreCompletedWithErrorsMessage restoreMessage = (RestoreCompletedWithErrorsMessage)message;
			title = errorsTitle(restoreMessage, restoreMessage.wasAborted(), restoreMessage.getNumberOfErrors(),
					__("Restore stopped with errors"), __("Restore stopped"), __("Restore failed"), __("Restore completed with errors"));
			message1 = MessageFormat.format(__("Restore finished at {0}."), restoreMessage.getCompletedTime());
			// This message2 leaves out the selected count that copiedMessage adds for every other
			// type.
			message2 = MessageFormat.format(__("{0} files ({1}) copied."), Long.valueOf(restoreMessage.getFilesCopied()), MVCFactory.getDisplayBytes(restoreMessage.getBytesCopied()));
			message3 = errorsMessage(restoreMessage, restoreMessage.getNumberOfErrors());
		}
		if (message instanceof SynchronizationCompletedSuccessfullyMessage)
		{
			SynchronizationCompletedSuccessfullyMessage syncMessage = (SynchronizationCompletedSuccessfullyMessage)message;
			title = __("Synchronization completed");
			message1 = MessageFormat.format(__("Synchronization set {0} finished at {1}."), syncMessage.getCompletedSet().getName(), syncMessage.getCompletedTime());
			message2 = copiedMessage(syncMessage.getFilesCopied(), syncMessage.getBytesCopied(), syncMessage.getFilesSelected());
		}
		if (message instanceof SynchronizationCompletedWithErrorsMessage)
		{
			SynchronizationCompletedWithErrorsMessage syncMessage = (SynchronizationCompletedWithErrorsMessage)message;
			title = errorsTitle(syncMessage, syncMessage.wasAborted(), syncMessage.getNumberOfErrors(),
					__("Synchronization stopped with errors"), __("Synchronization stopped"), __("Synchronization failed"),
					__("Synchronization completed with errors or conflicts"));
			message1 = MessageFormat.format(__("Synchronization set {0} finished at {1}."), syncMessage.getCompletedSet().getName(), syncMessage.getCompletedTime());
			message2 = copiedMessage(syncMessage.getFilesCopied(), syncMessage.getBytesCopied(), syncMessage.getFilesSelected());
			// Errors and conflicts share message3, e.g. "2 errors. 1 conflicts." for 2 errors and
			// 1 conflict.
			message3 = errorsMessage(syncMessage, syncMessage.getNumberOfErrors())
					+ " " + MessageFormat.format(__("{0} conflicts."), Integer.valueOf(syncMessage.getNumberOfConflicts()));
		}
	}

	/**
	 * Counts are boxed as Long for MessageFormat and the byte count goes through
	 * MVCFactory.getDisplayBytes; e.g. 12 files copied of 40 selected.
	 */
	private static String copiedMessage(long filesCopied, long bytesCopied, long filesSelected)
	{
		return MessageFormat.format(__("{0} files ({1}) copied of {2} selected."), Long.valueOf(filesCopied), MVCFactory.getDisplayBytes(bytesCopied),
				Long.valueOf(filesSelected));
	}

	/**
	 * A stopped operation is told apart by whether there were errors; a failure takes its
	 * reason's text as the title when there is one.
	 */
	private String errorsTitle(CompletedWithErrorsMessage message, boolean wasAborted, int numberOfErrors,
			String stoppedWithErrorsTitle, String stoppedTitle, String failedTitle, String withErrorsTitle)
	{
		// Sets the dialog type as a side effect: warning for stopped or with-errors, critical only
		// for failed.
		dialogType = MessageDialogType.kWarning;
		// Aborted is checked before failed, so a message that is both gets a stopped title and
		// stays a warning. For example, aborted with 3 errors gives the stopped-with-errors title,
		// and with 0 errors the plain stopped title.
		if (wasAborted)
			return numberOfErrors > 0 ? stoppedWithErrorsTitle : stoppedTitle;
		if (message.failed())
		{
			dialogType = MessageDialogType.kCritical;
			OperationFailureReason reason = message.getReason();
			if (reason != null && reason.getReason() != null)
				return reason.getReason();
			return failedTitle;
		}
		return withErrorsTitle;
	}

	/**
	 * Appends the failure reason text only when the operation failed and a reason text exists;
	 * otherwise it is just the count, e.g. "4 errors.".
	 */
	private static String errorsMessage(CompletedWithErrorsMessage message, int numberOfErrors)
	{
		String errorsText = MessageFormat.format(__("{0} errors."), Integer.valueOf(numberOfErrors));
		OperationFailureReason reason = message.getReason();
		if (message.failed() && reason != null && reason.getReason() != null)
			errorsText += " " + reason.getReason();
		return errorsText;
	}

	public String getTitle()
	{
		return title;
	}

	public MessageDialogType getDialogType()
	{
		return dialogType;
	}

	public String getMessage1()
	{
		return message1;
	}

	public String getMessage2()
	{
		return message2;
	}

	public String getMessage3()
	{
		return message3;
	}

	public int getNumOtherCompletions()
	{
		return numOtherCompletions;
	}
}
